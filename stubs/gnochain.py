#!/usr/bin/env python3
# Local stand-in for the Gno chain node and the app's stake realm: stubs/, not the real chain.
#
# Start:  python3 stubs/gnochain.py [--host 127.0.0.1] [--port 26657] [--chain-id dev] [--fund g1addr=ugnot ...]
# (--port 0 picks a free port.) When ready it prints one line to stdout:
#   gnochain stand-in listening on http://127.0.0.1:PORT
# and serves until killed. Standard library only. Every answer is computed from the node's state.
#
# tm2 JSON-RPC 2.0 on POST / (or a trailing-slash path), what GnoClient speaks:
#   abci_query {path, data: base64} -> {"response": {"ResponseBase": {Error, Data (base64), Events,
#       Log, Info}, Key, Value (base64), Proof, Height}}; Error is null or {"@type": "/std.XxxError"}
#       with the reason in Log.
#     vm/qeval              data "<pkgPath>.Pools()" | "<pkgPath>.Sprint(\"g1...\")"; Data is the
#                           qeval text ("<Go-quoted JSON>" string)
#     bank/balances/<addr>  Data is the JSON string "<n>ugnot" ("" when empty)
#     auth/accounts/<addr>  Data is {"BaseAccount": {address, coins, public_key, account_number,
#                           sequence}} (numbers as strings), or null for an unknown address
#     .app/simulate         data = tx bytes; Value = amino ResponseDeliverTx: 1 ResponseBase
#                           {1 Error Any{1 type_url}, 4 Log}, 2 GasWanted, 3 GasUsed (zigzag varints)
#   broadcast_tx_commit {tx: base64} -> {check_tx, deliver_tx: {ResponseBase, GasWanted, GasUsed},
#       hash (base64 sha256 of the tx), height}; numbers as strings, height "0" if check_tx failed.
#   status -> {node_info: {network: chain id}, sync_info: {latest_block_height, latest_block_time}}
# Test hooks (plain JSON POSTs, same server):
#   /_clock  {"advance": seconds} -> {"now": unix seconds}   moves the node's clock forward
#   /_faucet {"address": "g1...", "amount": ugnot} -> {"address", "balance"}   creates the account
#
# Transactions are GnoTx's protobuf layout: Tx{1 Any msg, 2 Fee{1 gas zigzag, 2 "<n>ugnot"},
# 3 Sig{1 Any("/tm.PubKeySecp256k1", {1 pubkey}), 2 sig}} with /vm.m_call{1 caller, 2 send,
# 4 pkg_path, 5 func, 6 args} or /bank.MsgSend{1 from, 2 to, 3 amount}. The signer is
# bech32("g", ripemd160(sha256(pubkey))) and must be the message's caller/from. Signatures are NOT
# verified, so the signed sequence is not seen; sequences are still counted. Rules: the fee must buy
# the gas wanted at 1 ugnot per 1000 gas (not checked in dry runs), the fee is charged even when
# the message then fails (its changes are undone), gas used = 50,000 + 10 per message byte +
# 20,000 per send / 200,000 per call (+2,000 per sprint for Sync), and more than gas wanted fails.
#
# The realm: any pkg path ending in /bivr or /bivr/vN (each path its own state). Coins sent with a
# call go to the package's address, sha256("pkgPath:" + path)[:20], which pays stakes back.
#   Pools()          -> [{id, length, cooldown, window (seconds), minStake, maxStake (ugnot), penaltyBps,
#                        floorBps, quitFeeBps, bonusFeeBps, staked, lost, active, finished}]
#   Sprint("g1...")  -> null or the latest {plan, status (Active|Finished|Eliminated|Quit), claimed,
#                        stake, left, bonus, claimable, payout, startedAt, endsAt, opensAt, missAt (unix
#                        seconds), checkIns, misses, log: [{at, words: "w1, w2"}], done: [unit numbers,
#                        from 1], record: {sprints, finished, checkIns, words, streak, best}}
#   Join(planId) with the stake as coins, CheckIn("w1,w2,..."), Quit(), Claim(), Sync(planId).
# POOLS holds the plans (unit: a day for month, a minute for demo). Join opens the first check-in
# window; a CheckIn (3-12 words) counts from opensAt until missAt, then the next window opens
# `cooldown` later and lasts `window`. Each missAt passed is a miss: penaltyBps of the stake moves
# from left to the pool's lost pot, and at floorBps of the stake left the sprint is Eliminated. At
# endsAt it is Finished. Quit() pays left less quitFeeBps (the fee goes to the pot). Claim() pays a
# Finished sprint left + its bonus (its share, by left, of the pot among unclaimed live sprints) less
# bonusFeeBps of the bonus, an Eliminated one its left. Writes on a pool not synced for one unit are
# refused with "pool <id> is behind: call Sync first"; Sync(planId) settles every sprint of that
# pool. Reads show the state as if settled now.
import argparse
import base64
import copy
import hashlib
import json
import re
import struct
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

POOLS = {
    "month": dict(unit=86400, length=30 * 86400, cooldown=20 * 3600, window=28 * 3600,
                  minStake=5_000_000, maxStake=1_000_000_000, penaltyBps=500, floorBps=5000,
                  quitFeeBps=1500, bonusFeeBps=1500),
    "demo": dict(unit=60, length=10 * 60, cooldown=50, window=70, minStake=100_000,
                 maxStake=10_000_000, penaltyBps=1000, floorBps=5000, quitFeeBps=1500, bonusFeeBps=1500),
}
REALM = re.compile(r"/bivr(/v\d+)?$")
GAS_PER_UGNOT, BASE_GAS, SEND_GAS, CALL_GAS, BYTE_GAS, SYNC_GAS = 1000, 50_000, 20_000, 200_000, 10, 2_000
NO_FUNDS, VM_ERROR = "/std.InsufficientFundsError", "/vm.VMError"
LOCK = threading.Lock()


class Fail(Exception):
    """A refused query or tx: the tm2 error type and the log text."""
    def __init__(self, typ, log):
        super().__init__(log)
        self.type, self.log = typ, log


def refuse(reason):
    raise Fail(VM_ERROR, reason)


# --- hashing and addresses ----------------------------------------------------------------------
# RIPEMD-160's word order and rotations, left and right lines, one hex digit per step.
_R1, _R2, _S1, _S2 = ([int(c, 16) for c in t.replace(" ", "")] for t in (
    "0123456789abcdef 74d1a6f3c0952eb8 3ae49f812706db5c 19ba08c4d37fe562 40597c2ae138b6fd",
    "5e7092b4d6f81a3c 6b370d5aef8c4912 f5137e69b8c2a04d 86413bf05c2d97ae cfa4158762de039b",
    "befc5879bdef6798 768db97f7cf9b7dc bd67e9dfe8d65c75 bcefef989e56865c 9f5b68dc5cdeb856",
    "899bdff5778beec6 9df7c89b77c76fdb 97fb866ecd5edd75 f58bee6e69c9c5f8 85c9c5e68d65fdbb"))
_K1, _K2 = (0, 0x5A827999, 0x6ED9EBA1, 0x8F1BBCDC, 0xA953FD4E), (0x50A28BE6, 0x5C4DD124, 0x6D703EF3, 0x7A6D76E9, 0)
_F = (lambda x, y, z: x ^ y ^ z, lambda x, y, z: (x & y) | (~x & z), lambda x, y, z: (x | ~y) ^ z,
      lambda x, y, z: (x & z) | (y & ~z), lambda x, y, z: x ^ (y | ~z))


def ripemd160(data):
    try:
        return hashlib.new("ripemd160", data).digest()
    except ValueError:  # OpenSSL 3 without the legacy provider: the plain-Python version below
        pass
    M, rol = 0xFFFFFFFF, lambda x, n: ((x << n) | (x >> (32 - n))) & 0xFFFFFFFF
    h = [0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476, 0xC3D2E1F0]
    data = data + b"\x80" + b"\0" * ((55 - len(data)) % 64) + struct.pack("<Q", 8 * len(data))
    for off in range(0, len(data), 64):
        X = struct.unpack("<16I", data[off:off + 64])
        a1, b1, c1, d1, e1 = a2, b2, c2, d2, e2 = h
        for j in range(80):
            r = j // 16
            t = (rol((a1 + _F[r](b1, c1, d1) + X[_R1[j]] + _K1[r]) & M, _S1[j]) + e1) & M
            a1, e1, d1, c1, b1 = e1, d1, rol(c1, 10), b1, t
            t = (rol((a2 + _F[4 - r](b2, c2, d2) + X[_R2[j]] + _K2[r]) & M, _S2[j]) + e2) & M
            a2, e2, d2, c2, b2 = e2, d2, rol(c2, 10), b2, t
        h = [(h[1] + c1 + d2) & M, (h[2] + d1 + e2) & M, (h[3] + e1 + a2) & M,
             (h[4] + a1 + b2) & M, (h[0] + b1 + c2) & M]
    return struct.pack("<5I", *h)


CHARSET = "qpzry9x8gf2tvdw0s3jn54khce6mua7l"


def _polymod(values):
    chk = 1
    for v in values:
        top, chk = chk >> 25, (chk & 0x1FFFFFF) << 5 ^ v
        for i, g in enumerate((0x3B6A57B2, 0x26508E6D, 0x1EA119FA, 0x3D4233DD, 0x2A1462B3)):
            chk ^= g if (top >> i) & 1 else 0
    return chk


def _expand(hrp):
    return [ord(c) >> 5 for c in hrp] + [0] + [ord(c) & 31 for c in hrp]


def bech32(hrp, data):
    bits = "".join(f"{b:08b}" for b in data)
    words = [int(bits[i:i + 5].ljust(5, "0"), 2) for i in range(0, len(bits), 5)]
    mod = _polymod(_expand(hrp) + words + [0] * 6) ^ 1
    return hrp + "1" + "".join(CHARSET[w] for w in words + [(mod >> 5 * (5 - i)) & 31 for i in range(6)])


def is_address(text):
    return (isinstance(text, str) and len(text) == 40 and text.startswith("g1")
            and all(c in CHARSET for c in text[2:])
            and _polymod(_expand("g") + [CHARSET.index(c) for c in text[2:]]) == 1)


def pubkey_address(pubkey):
    return bech32("g", ripemd160(hashlib.sha256(pubkey).digest()))


def realm_address(pkg):  # as gno derives a package's address
    return bech32("g", hashlib.sha256(b"pkgPath:" + pkg.encode()).digest()[:20])


# --- protobuf / amino ---------------------------------------------------------------------------
def _varint(b, i):
    x = s = 0
    while b[i] & 0x80:
        x, i, s = x | (b[i] & 0x7F) << s, i + 1, s + 7
    return x | b[i] << s, i + 1


def fields(b):
    """[(field, int or bytes)] of one message level."""
    out, i = [], 0
    while i < len(b):
        key, i = _varint(b, i)
        if key & 7 == 0:
            v, i = _varint(b, i)
        elif key & 7 == 2:
            n, i = _varint(b, i)
            if i + n > len(b):
                raise ValueError("truncated")
            v, i = b[i:i + n], i + n
        else:
            raise ValueError(f"wire type {key & 7}")
        out.append((key >> 3, v))
    return out


def _uvarint(x):
    out = bytearray()
    while x > 0x7F:
        out.append(x & 0x7F | 0x80)
        x >>= 7
    return bytes(out + bytes([x]))


def put(field, v):
    """A length-delimited field for bytes/str, a zigzag varint for int; empty values are left out."""
    if isinstance(v, int):
        return _uvarint(field << 3) + _uvarint(v << 1 if v >= 0 else (-v << 1) - 1) if v else b""
    v = v.encode() if isinstance(v, str) else v
    return _uvarint(field << 3 | 2) + _uvarint(len(v)) + v if v else b""


def ugnot(text):
    m = re.fullmatch(r"(\d+)ugnot|", text) or refuse_coins(text)
    return int(m.group(1) or 0)


def refuse_coins(text):
    raise Fail("/std.InvalidCoinsError", f"invalid coins: {text!r} (only ugnot)")


def decode_tx(raw):
    try:
        tx = {"msgs": [], "gas": 0, "fee": 0, "signers": [], "pubkeys": []}
        for f, v in fields(raw):
            if f == 1:
                a = dict(fields(v))
                url, body = a.get(1, b"").decode(), fields(a.get(2, b""))
                s = lambda n: next((x.decode() for g, x in body if g == n), "")
                if url == "/vm.m_call":
                    args = [x.decode() for g, x in body if g == 6]
                    tx["msgs"].append(dict(type="call", signer=s(1), send=ugnot(s(2)), pkg=s(4), func=s(5), args=args))
                elif url == "/bank.MsgSend":
                    tx["msgs"].append(dict(type="send", signer=s(1), to=s(2), amount=ugnot(s(3))))
                else:
                    raise Fail("/std.UnknownRequestError", f"unknown message type {url!r}")
                tx["msgs"][-1]["size"] = len(a.get(2, b""))
            elif f == 2:
                for g, x in fields(v):
                    tx["gas"] = (x >> 1) ^ -(x & 1) if g == 1 else tx["gas"]
                    tx["fee"] = ugnot(x.decode()) if g == 2 else tx["fee"]
            elif f == 3:
                pub = dict(fields(dict(fields(v))[1]))
                key = dict(fields(pub.get(2, b""))).get(1, b"")
                if pub.get(1) != b"/tm.PubKeySecp256k1" or len(key) != 33:
                    raise ValueError("not a secp256k1 public key")
                tx["signers"].append(pubkey_address(key))
                tx["pubkeys"].append(b64(key))
    except Fail:
        raise
    except Exception as e:  # any malformed byte: index, type, unicode or value errors
        raise Fail("/std.TxDecodeError", f"cannot decode tx: {e}")
    if not tx["msgs"] or len(tx["signers"]) != 1:
        raise Fail("/std.TxDecodeError", "a tx needs messages and one signature")
    return tx


# --- the node -----------------------------------------------------------------------------------
class Node:
    def __init__(self, chain_id):
        self.chain_id, self.offset = chain_id, 0
        self.st = {"acc": {}, "next": 0, "height": 0, "realms": {}}

    def now(self):
        return int(time.time()) + self.offset

    def account(self, st, addr):
        if addr not in st["acc"]:
            st["acc"][addr] = {"number": st["next"], "seq": 0, "coins": 0, "pub": None}
            st["next"] += 1
        return st["acc"][addr]

    def move(self, st, frm, to, amount):
        a = st["acc"].get(frm)
        if not a or a["coins"] < amount:
            raise Fail(NO_FUNDS, f"insufficient funds: {frm} has {a['coins'] if a else 0}ugnot, needs {amount}ugnot")
        a["coins"] -= amount
        self.account(st, to)["coins"] += amount

    def ante(self, st, tx, simulate):
        """Checks a tx can be paid for; returns the signer's account."""
        signer = tx["signers"][0]
        if any(m["signer"] != signer for m in tx["msgs"]):
            raise Fail("/std.UnauthorizedError", f"the signer {signer} is not the message's sender")
        acc = st["acc"].get(signer)
        if acc is None:
            raise Fail("/std.UnknownAddressError", f"account {signer} does not exist")
        if not simulate and tx["fee"] * GAS_PER_UGNOT < tx["gas"]:
            raise Fail("/std.InsufficientFeeError", f"fee {tx['fee']}ugnot is below 1ugnot per {GAS_PER_UGNOT} gas for {tx['gas']} gas")
        if acc["coins"] < tx["fee"]:
            raise Fail(NO_FUNDS, f"insufficient funds to pay the fee: {acc['coins']}ugnot < {tx['fee']}ugnot")
        return acc

    def deliver(self, st, tx, simulate=False):
        """Runs a tx on st: (gas used, Fail or None). The fee and sequence stay even if it fails."""
        acc = self.ante(st, tx, simulate)
        acc["coins"] -= tx["fee"]
        acc["seq"] += 1
        snapshot, gas = copy.deepcopy(st), BASE_GAS
        try:
            for m in tx["msgs"]:
                gas += m["size"] * BYTE_GAS
                if m["type"] == "send":
                    gas += SEND_GAS
                    if not is_address(m["to"]) or m["amount"] <= 0:
                        raise Fail("/std.InvalidAddressError", "a send needs a g1 address and an amount")
                    self.move(st, m["signer"], m["to"], m["amount"])
                else:
                    gas += CALL_GAS + self.call(st, m)
                if gas > tx["gas"]:
                    raise Fail("/std.OutOfGasError", f"out of gas: wanted {tx['gas']}, used {gas}")
            return gas, None
        except Fail as e:
            st.clear()
            st.update(snapshot)
            return gas, e

    # --- the realm ------------------------------------------------------------------------------
    def realm(self, st, pkg):
        if not REALM.search(pkg):
            raise Fail("/vm.InvalidPkgPathError", f"package {pkg} not found")
        return st["realms"].setdefault(pkg, {
            "pools": {pid: {"syncedAt": self.now(), "lost": 0, "finished": 0} for pid in POOLS},
            "sprints": {}, "records": {}})

    def call(self, st, m):
        r, now, caller, args = self.realm(st, m["pkg"]), self.now(), m["signer"], m["args"]
        fn = {"Join": self.join, "CheckIn": self.check_in, "Quit": self.quit, "Claim": self.claim,
              "Sync": self.sync_call}.get(m["func"])
        if fn is None or len(args) != (1 if m["func"] in ("Join", "CheckIn", "Sync") else 0):
            refuse(f"no function {m['func']} with {len(args)} argument(s)")
        if m["send"] and m["func"] != "Join":
            refuse(f"{m['func']} takes no coins")
        self.move(st, caller, realm_address(m["pkg"]), m["send"])
        pay = lambda amount: self.move(st, realm_address(m["pkg"]), caller, amount) if amount > 0 else None
        return fn(r, caller, now, args, m["send"], pay) or 0

    def behind(self, r, pid, now):
        if now - r["pools"][pid]["syncedAt"] >= POOLS[pid]["unit"]:
            refuse(f"pool {pid} is behind: call Sync first")

    def settle(self, r, addr, now):
        s = r["sprints"][addr]
        p, pool, rec = POOLS[s["plan"]], r["pools"][s["plan"]], r["records"][addr]
        while s["status"] == "Active" and s["missAt"] < s["endsAt"] and s["missAt"] <= now:
            cost = min(s["stake"] * p["penaltyBps"] // 10000, s["left"])
            s["left"], s["misses"], rec["streak"] = s["left"] - cost, s["misses"] + 1, 0
            pool["lost"] += cost
            if s["left"] <= s["stake"] * p["floorBps"] // 10000:
                s["status"] = "Eliminated"
            else:
                s["opensAt"], s["missAt"] = s["missAt"], s["missAt"] + p["window"]
        if s["status"] == "Active" and now >= s["endsAt"]:
            s["status"] = "Finished"
            pool["finished"] += 1
            rec["finished"] += 1
        return s

    def settle_pool(self, r, pid, now):
        return len([self.settle(r, a, now) for a, s in r["sprints"].items() if s["plan"] == pid])

    def live(self, r, pid):
        return [s for s in r["sprints"].values() if s["plan"] == pid and not s["claimed"] and s["status"] != "Quit"]

    def bonus(self, r, s):
        """The sprint's share, by what it has left, of the pool's lost stakes."""
        if s["claimed"] or s["status"] not in ("Active", "Finished"):
            return s["bonus"] if s["claimed"] else 0
        total = sum(x["left"] for x in self.live(r, s["plan"]) if x["status"] in ("Active", "Finished"))
        return r["pools"][s["plan"]]["lost"] * s["left"] // total if total else 0

    def claimable(self, r, s):
        if s["claimed"] or s["status"] == "Active":
            return 0
        b = self.bonus(r, s)
        return s["left"] + b - b * POOLS[s["plan"]]["bonusFeeBps"] // 10000

    def join(self, r, addr, now, args, send, pay):
        pid = args[0] if args[0] in POOLS else refuse(f"unknown pool {args[0]!r}")
        self.behind(r, pid, now)
        p, s = POOLS[pid], r["sprints"].get(addr)
        if s and self.settle(r, addr, now)["status"] == "Active":
            refuse("already in a sprint")
        if s and not s["claimed"]:
            refuse("claim your last sprint first")
        if not p["minStake"] <= send <= p["maxStake"]:
            refuse(f"stake must be {p['minStake']} to {p['maxStake']} ugnot, got {send}")
        r["sprints"][addr] = dict(plan=pid, status="Active", claimed=False, stake=send, left=send, bonus=0,
                                  payout=0, startedAt=now, endsAt=now + p["length"], opensAt=now,
                                  missAt=now + p["window"], checkIns=0, misses=0, log=[], done=[])
        rec = r["records"].setdefault(addr, dict(sprints=0, finished=0, checkIns=0, words=0, streak=0, best=0))
        rec["sprints"] += 1

    def active(self, r, addr, now):
        if r["sprints"].get(addr, {}).get("status") != "Active":
            refuse("no active sprint")
        self.behind(r, r["sprints"][addr]["plan"], now)
        s = self.settle(r, addr, now)
        return s if s["status"] == "Active" else refuse(f"the sprint is {s['status']}")

    def check_in(self, r, addr, now, args, send, pay):
        s = self.active(r, addr, now)
        p = POOLS[s["plan"]]
        words = [w.strip() for w in args[0].split(",") if w.strip()]
        if not 3 <= len(words) <= 12 or any(len(w) > 32 for w in words):
            refuse("a check-in needs 3 to 12 words of at most 32 characters")
        if now < s["opensAt"]:
            refuse(f"the check-in window opens in {s['opensAt'] - now}s")
        rec = r["records"][addr]
        rec["checkIns"], rec["words"], rec["streak"] = rec["checkIns"] + 1, rec["words"] + len(words), rec["streak"] + 1
        rec["best"] = max(rec["best"], rec["streak"])
        s["checkIns"] += 1
        s["log"].append({"at": now, "words": ", ".join(words)})
        unit = (now - s["startedAt"]) // p["unit"] + 1
        s["done"] = sorted(set(s["done"]) | {unit})
        s["opensAt"] = now + p["cooldown"]
        s["missAt"] = s["opensAt"] + p["window"]

    def quit(self, r, addr, now, args, send, pay):
        s = self.active(r, addr, now)
        fee = s["left"] * POOLS[s["plan"]]["quitFeeBps"] // 10000
        r["pools"][s["plan"]]["lost"] += fee
        s.update(status="Quit", claimed=True, payout=s["left"] - fee, left=s["left"] - fee)
        pay(s["payout"])

    def claim(self, r, addr, now, args, send, pay):
        s = r["sprints"].get(addr) or refuse("no sprint to claim")
        self.behind(r, s["plan"], now)
        self.settle(r, addr, now)
        if s["claimed"] or s["status"] == "Active":
            refuse("already claimed" if s["claimed"] else f"the sprint runs until {s['endsAt']}")
        b, amount = self.bonus(r, s), self.claimable(r, s)
        r["pools"][s["plan"]]["lost"] -= b
        s.update(claimed=True, bonus=b, payout=amount, left=amount)
        pay(amount)

    def sync_call(self, r, addr, now, args, send, pay):
        pid = args[0] if args[0] in POOLS else refuse(f"unknown pool {args[0]!r}")
        r["pools"][pid]["syncedAt"] = now
        return SYNC_GAS * self.settle_pool(r, pid, now)

    def qeval(self, pkg, expr):
        r, now = copy.deepcopy(self.realm(self.st, pkg)), self.now()
        for pid in POOLS:
            self.settle_pool(r, pid, now)
        if expr == "Pools()":
            out = []
            for pid, p in POOLS.items():
                live = self.live(r, pid)
                out.append(dict({k: v for k, v in p.items() if k != "unit"}, id=pid,
                                staked=sum(s["left"] for s in live), lost=r["pools"][pid]["lost"],
                                active=sum(s["status"] == "Active" for s in live),
                                finished=r["pools"][pid]["finished"]))
        elif m := re.fullmatch(r'Sprint\("([0-9a-z]*)"\)', expr):
            s = r["sprints"].get(m.group(1))
            out = s and dict(s, bonus=self.bonus(r, s), claimable=self.claimable(r, s),
                             record=r["records"][m.group(1)])
        else:
            raise Fail(VM_ERROR, f"cannot evaluate {expr!r}: the realm answers Pools() and Sprint(\"g1...\")")
        text = json.dumps(out, separators=(",", ":"))
        return ('("' + text.replace("\\", "\\\\").replace('"', '\\"') + '" string)').encode()

    # --- JSON-RPC -------------------------------------------------------------------------------
    def abci_query(self, path, data):
        value = None
        if path == "vm/qeval":
            text = data.decode()
            dot = text.find(".", text.rfind("/"))
            if dot < 0:
                raise Fail("/std.UnknownRequestError", "qeval data must be <pkgPath>.<expr>")
            data = self.qeval(text[:dot], text[dot + 1:])
        elif path.startswith("bank/balances/"):
            a = self.st["acc"].get(path[14:])
            data = json.dumps(f"{a['coins']}ugnot" if a and a["coins"] else "").encode()
        elif path.startswith("auth/accounts/"):
            addr = path[14:]
            a = self.st["acc"].get(addr)
            data = json.dumps(a and {"BaseAccount": {
                "address": addr, "coins": f"{a['coins']}ugnot" if a["coins"] else "", "public_key": a["pub"],
                "account_number": str(a["number"]), "sequence": str(a["seq"])}}).encode()
        elif path == ".app/simulate":
            tx, err = decode_tx(data), None
            try:
                used, err = self.deliver(copy.deepcopy(self.st), tx, simulate=True)
            except Fail as e:
                used, err = BASE_GAS, e
            base = put(1, put(1, err.type)) + put(4, err.log) if err else b""
            value, data = put(1, base) + put(2, tx["gas"]) + put(3, used), b""
        else:
            raise Fail("/std.UnknownRequestError", f"unknown query path {path!r}")
        return data, value

    def broadcast(self, raw):
        out = {"hash": b64(hashlib.sha256(raw).digest()), "height": "0", "deliver_tx": result(None)}
        try:
            tx = decode_tx(raw)
            acc = self.ante(self.st, tx, simulate=False)
        except Fail as e:  # refused before a block: no fee, no sequence
            return dict(out, check_tx=result(e))
        acc["pub"] = {"@type": "/tm.PubKeySecp256k1", "value": tx["pubkeys"][0]}
        used, err = self.deliver(self.st, tx)
        self.st["height"] += 1
        return dict(out, check_tx=result(None, tx["gas"]), deliver_tx=result(err, tx["gas"], used),
                    height=str(self.st["height"]))

    def rpc(self, req):
        rid, method, params = req.get("id"), req.get("method"), req.get("params") or {}
        try:
            if method == "abci_query":
                try:
                    data, value = self.abci_query(str(params.get("path", "")), base64.b64decode(params.get("data") or ""))
                    base = response_base(None, data)
                except Fail as e:
                    base, value = response_base(e), None
                res = {"response": {"ResponseBase": base, "Key": None, "Value": value and b64(value),
                                    "Proof": None, "Height": str(self.st["height"])}}
            elif method == "broadcast_tx_commit":
                res = self.broadcast(base64.b64decode(params["tx"], validate=True))
            elif method == "status":
                res = {"node_info": {"network": self.chain_id},
                       "sync_info": {"latest_block_height": str(self.st["height"]), "latest_block_time": self.now()}}
            else:
                return {"jsonrpc": "2.0", "id": rid, "error": {"code": -32601, "message": "Method not found", "data": method}}
        except (KeyError, ValueError, TypeError, AttributeError) as e:
            return {"jsonrpc": "2.0", "id": rid, "error": {"code": -32602, "message": "Invalid params", "data": str(e)}}
        return {"jsonrpc": "2.0", "id": rid, "result": res}

    def faucet(self, address, amount):
        if not is_address(address) or not isinstance(amount, int) or amount <= 0:
            raise ValueError("needs a g1 address and a positive ugnot amount")
        self.account(self.st, address)["coins"] += amount
        return {"address": address, "balance": self.st["acc"][address]["coins"]}


def b64(b):
    return base64.b64encode(b).decode()


def response_base(err, data=b""):
    return {"Error": err and {"@type": err.type}, "Data": b64(data) if data else None, "Events": None,
            "Log": err.log if err else "", "Info": ""}


def result(err, wanted=0, used=0):
    return {"ResponseBase": response_base(err), "GasWanted": str(wanted), "GasUsed": str(used)}


class Handler(BaseHTTPRequestHandler):
    node = None

    def do_POST(self):
        path = self.path.split("?")[0].rstrip("/") or "/"
        try:
            req = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"null")
        except ValueError:
            return self.reply(200, {"jsonrpc": "2.0", "id": None, "error": {"code": -32700, "message": "Parse error"}})
        with LOCK:
            try:
                if path == "/":
                    out = self.node.rpc(req) if isinstance(req, dict) else {
                        "jsonrpc": "2.0", "id": None, "error": {"code": -32600, "message": "Invalid Request"}}
                elif path == "/_clock":
                    self.node.offset += int((req or {}).get("advance", 0))
                    out = {"now": self.node.now()}
                elif path == "/_faucet":
                    out = self.node.faucet(req.get("address"), req.get("amount"))
                else:
                    return self.reply(404, {"error": f"no {path}"})
            except (ValueError, TypeError, AttributeError) as e:
                return self.reply(400, {"error": str(e)})
        self.reply(200, out)

    def reply(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):  # quiet
        pass


def main():
    ap = argparse.ArgumentParser(description="Local stand-in for the Gno chain node and the stake realm.")
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--port", type=int, default=26657)
    ap.add_argument("--chain-id", default="dev")
    ap.add_argument("--fund", action="append", default=[], metavar="g1addr=ugnot", help="start with coins (repeatable)")
    args = ap.parse_args()
    Handler.node = Node(args.chain_id)
    for item in args.fund:
        address, _, amount = item.partition("=")
        try:
            Handler.node.faucet(address, int(amount))
        except ValueError as e:
            ap.error(f"--fund {item}: {e}")
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    print(f"gnochain stand-in listening on http://{args.host}:{server.server_address[1]}", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
