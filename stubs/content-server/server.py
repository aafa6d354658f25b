#!/usr/bin/env python3
"""Stand-in for the app's content server, which can't be had here.

Answers ?functie=getBackgrounds|getHilts|getSabers|getSounds with {"rezultate": [...]} from
catalogue.json, its file fields (url, shadow, preview, sound, sound_preview) turned into addresses
of this server, and serves the files in files/.

Start: python3 stubs/content-server/server.py [port]    (listens on 127.0.0.1, port 8765 by default)
"""
import json
import os
import sys
from http.server import SimpleHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
FILE_FIELDS = ("url", "shadow", "preview", "sound", "sound_preview")


class Handler(SimpleHTTPRequestHandler):
    def __init__(self, *args, **kwargs):
        super().__init__(*args, directory=os.path.join(HERE, "files"), **kwargs)

    def do_GET(self):
        query = parse_qs(urlparse(self.path).query)
        if "functie" not in query:
            return super().do_GET()
        with open(os.path.join(HERE, "catalogue.json")) as f:
            items = json.load(f).get(query["functie"][0])
        if items is None:
            return self.send_error(404, "unknown functie")
        base = "http://%s:%d/" % self.server.server_address[:2]
        for item in items:
            for field in FILE_FIELDS:
                if item.get(field):
                    item[field] = base + item[field]
        body = json.dumps({"rezultate": items}).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("content server on http://127.0.0.1:%d/" % port, flush=True)
    server.serve_forever()
