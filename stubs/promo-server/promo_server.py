#!/usr/bin/env python3
"""Stand-in for the promo dialog service (an ad service, not rebuilt here).

Serves, on 127.0.0.1 only:
  get_app_dialog_list.php?app_code=A&nation_code=N&d_ok=1
      the entries of app A and language N from the data file, each as its nine fields
      (key|viewKind|viewDay|viewCount|viewDelay|notApp|okText|cancelText|siteName), all joined
      by '|'; "-2" when there are none.
  A/KEY.html
      a plain page for that entry.
The data file has one entry a line: app_code|nation_code|<the nine fields>; it is read anew on
every request, so a caller may change it between requests.

Usage: promo_server.py DATA_FILE [PORT]   (port 0, the default, takes a free one)
It prints "listening on PORT" once it is ready.
"""
import html
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlparse


def entries(data_file, app_code, nation_code):
    with open(data_file, encoding="utf-8") as f:
        rows = [line.rstrip("\n").split("|") for line in f if line.strip()]
    return [row[2:11] for row in rows if len(row) == 11 and row[0] == app_code and row[1] == nation_code]


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        if url.path.endswith("/get_app_dialog_list.php"):
            query = parse_qs(url.query)
            found = entries(self.server.data_file, query.get("app_code", [""])[0], query.get("nation_code", [""])[0])
            body = "|".join("|".join(fields) for fields in found) if found else "-2"
            self.reply(body, "text/plain")
        elif url.path.endswith(".html"):
            key = url.path.rsplit("/", 1)[1][:-len(".html")]
            self.reply("<html><body><h1>%s</h1></body></html>" % html.escape(key), "text/html")
        else:
            self.send_error(404)

    def reply(self, body, content_type):
        data = body.encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", content_type + "; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, format, *args):
        pass


def main():
    server = HTTPServer(("127.0.0.1", int(sys.argv[2]) if len(sys.argv) > 2 else 0), Handler)
    server.data_file = sys.argv[1]
    print("listening on %d" % server.server_port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
