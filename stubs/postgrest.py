#!/usr/bin/env python3
# Local stand-in for the Supabase PostgREST content API the app reads (stubs/, not the real server).
#
# Start:  python3 stubs/postgrest.py [--host 127.0.0.1] [--port 54321] [--data stubs/content.json]
# (--port 0 picks a free port.) When ready it prints one line to stdout:
#   postgrest stand-in listening on http://127.0.0.1:PORT
# and serves until killed. Standard library only.
#
# Serves GET /rest/v1/<table> from the JSON data file ({"table": [rows...]}), computing each answer
# from the query string, which supports the subset the app's supabase-kt client sends:
#   select=*  |  select=col,col  |  select=*,card_translations(*)  (one or more embedded relations,
#       each `name(*)` or `name(col,col)`; spaces after commas are allowed)
#   col=eq.value  |  col=in.(v1,v2,"v 3")        filter top-level rows
#   rel.col=eq.value  |  rel.col=in.(...)        filter embedded rows only (parents are kept)
#   order=col[.asc|.desc][,col...]  limit=N  offset=N
# Headers (apikey, Authorization, Accept, Prefer, ...) are ignored. Unknown table -> 404, bad
# select/filter/column -> 400, any other path or method -> 404; errors are {"message": ...}.
import argparse
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

PREFIX = "/rest/v1/"
RESERVED = {"select", "order", "limit", "offset"}
# (parent table, embedded table) -> (parent column, embedded column) they join on.
RELATIONS = {("cards", "card_translations"): ("id", "card_id")}


class ApiError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status, self.message = status, message


def split_top(text):
    """Split on commas that are not inside parentheses."""
    parts, depth, cur = [], 0, ""
    for ch in text:
        depth += (ch == "(") - (ch == ")")
        if ch == "," and depth == 0:
            parts.append(cur)
            cur = ""
        else:
            cur += ch
    parts.append(cur)
    return [p.strip() for p in parts if p.strip()]


def parse_select(text):
    """'*, card_translations(*)' -> (['*'], {'card_translations': ['*']})."""
    columns, embeds = [], {}
    for item in split_top(text or "*"):
        if "(" in item:
            if not item.endswith(")"):
                raise ApiError(400, f"malformed select item: {item}")
            name, inner = item[:-1].split("(", 1)
            embeds[name.strip()] = split_top(inner) or ["*"]
        else:
            columns.append(item)
    return columns, embeds


def as_text(value):
    """How a JSON cell compares against the text of a filter value."""
    if value is None:
        return "null"
    if isinstance(value, bool):
        return "true" if value else "false"
    return value if isinstance(value, str) else json.dumps(value, ensure_ascii=False)


def parse_filter(column, expr):
    """'eq.x' / 'in.(a,"b")' -> predicate on a row."""
    op, _, arg = expr.partition(".")
    if op == "eq":
        wanted = {arg}
    elif op == "in" and arg.startswith("(") and arg.endswith(")"):
        wanted = {v.strip().strip('"') for v in arg[1:-1].split(",")}
    else:
        raise ApiError(400, f"unsupported filter on {column}: {expr}")
    return lambda row: as_text(row.get(column)) in wanted


class Store:
    def __init__(self, tables):
        self.tables = tables
        # A table's columns are the keys its rows use.
        self.columns = {name: {k for row in rows for k in row} for name, rows in tables.items()}

    def rows(self, table):
        if table not in self.tables:
            raise ApiError(404, f"relation \"public.{table}\" does not exist")
        return self.tables[table]

    def check_column(self, table, column):
        if column not in self.columns[table]:
            raise ApiError(400, f"column {table}.{column} does not exist")

    def project(self, table, row, columns):
        if "*" in columns:
            return dict(row)
        for col in columns:
            self.check_column(table, col)
        return {col: row.get(col) for col in columns}

    def query(self, table, params):
        rows = self.rows(table)
        columns, embeds = parse_select(dict(params).get("select"))
        for name in embeds:
            if (table, name) not in RELATIONS:
                raise ApiError(400, f"no relationship between {table} and {name}")
            self.rows(name)
        top_filters, sub_filters = [], {name: [] for name in embeds}
        for key, expr in params:
            if key in RESERVED:
                continue
            rel, _, col = key.rpartition(".")
            if rel and rel not in embeds:
                raise ApiError(400, f"filter on {key}: {rel} is not embedded in select")
            self.check_column(rel or table, col)
            (sub_filters[rel] if rel else top_filters).append(parse_filter(col, expr))
        rows = [r for r in rows if all(f(r) for f in top_filters)]
        rows = self.order_and_page(table, rows, params)
        out = []
        for row in rows:
            item = self.project(table, row, columns)
            for name, sub_cols in embeds.items():
                parent_col, child_col = RELATIONS[(table, name)]
                children = [c for c in self.tables[name]
                            if c.get(child_col) == row.get(parent_col)
                            and all(f(c) for f in sub_filters[name])]
                item[name] = [self.project(name, c, sub_cols) for c in children]
            out.append(item)
        return out

    def order_and_page(self, table, rows, params):
        params = dict(params)
        for term in reversed(split_top(params.get("order", ""))):
            col, _, direction = term.partition(".")
            self.check_column(table, col)
            desc = direction.startswith("desc")
            present = [r for r in rows if r.get(col) is not None]
            missing = [r for r in rows if r.get(col) is None]
            present.sort(key=lambda r: r[col], reverse=desc)
            rows = missing + present if desc else present + missing  # nulls last on asc
        try:
            start = int(params.get("offset", 0))
            stop = start + int(params["limit"]) if "limit" in params else None
        except ValueError:
            raise ApiError(400, "limit and offset must be integers")
        return rows[start:stop]


class Handler(BaseHTTPRequestHandler):
    store = None  # set in main()

    def send_json(self, status, payload):
        body = json.dumps(payload, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def do_GET(self):
        url = urlsplit(self.path)
        table = url.path[len(PREFIX):] if url.path.startswith(PREFIX) else ""
        if not table or "/" in table:
            return self.send_json(404, {"message": f"no route for {url.path}"})
        try:
            params = parse_qsl(url.query, keep_blank_values=True)
            self.send_json(200, self.store.query(table, params))
        except ApiError as err:
            self.send_json(err.status, {"message": err.message})

    def not_found(self):
        self.send_json(404, {"message": f"{self.command} is not served by this stand-in"})

    do_HEAD = do_POST = do_PUT = do_PATCH = do_DELETE = do_OPTIONS = not_found


def main():
    parser = argparse.ArgumentParser(description="Local stand-in for the app's PostgREST content API")
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--port", type=int, default=54321)
    parser.add_argument("--data", default="stubs/content.json")
    args = parser.parse_args()
    with open(args.data, encoding="utf-8") as fh:
        Handler.store = Store(json.load(fh))
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    host, port = server.server_address[:2]
    print(f"postgrest stand-in listening on http://{host}:{port}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    sys.exit(main())
