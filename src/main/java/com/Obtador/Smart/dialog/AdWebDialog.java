/*
 * Both constructors only store the URL and two parallel arrays; the view tree is built in code in
 * onCreate, with no title bar, and each button takes its text and listener by index.
 */
package com.Obtador.Smart.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Shows a promo entry's page in a WebView above its buttons: with a link listener, the first
 * button opens the entry's site and the second goes on; without one, the single button goes on.
 */
class AdWebDialog extends Dialog {
    private final String url;
    /**
     * listeners and texts run in parallel: index i of one goes with index i of the other, and
     * their length sets how many buttons appear.
     */
    private final View.OnClickListener[] listeners;
    private final String[] texts;

    AdWebDialog(Context context, String url, View.OnClickListener linkListener,
                View.OnClickListener nextListener, String okText, String cancelText) {
        super(context);
        this.url = url;
        this.listeners = new View.OnClickListener[]{linkListener, nextListener};
        this.texts = new String[]{okText, cancelText};
    }

    AdWebDialog(Context context, String url, View.OnClickListener nextListener, String okText) {
        super(context);
        this.url = url;
        this.listeners = new View.OnClickListener[]{nextListener};
        this.texts = new String[]{okText};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, which comes last.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        WebView webView = new WebView(getContext());
        // The page starts loading before the view is placed, and its height follows its content.
        webView.loadUrl(url);
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(getContext());
        for (int i = 0; i < listeners.length; i++) {
            Button button = new Button(getContext());
            button.setText(texts[i]);
            button.setOnClickListener(listeners[i]);
            // Zero width with weight 1 splits the row evenly, so two buttons each take half.
            buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(buttons);
        setContentView(root);
    }
}
