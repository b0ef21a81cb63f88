#!/usr/bin/env python3
"""Gradle-like resolution of Android (AAR) dependencies for Maven.

Why: AndroidX POMs pin same-group siblings with exact ranges ([1.10.0]) and often name AAR-only
artifacts without <type>aar</type>, and KMP root artifacts (androidx.compose.ui:ui) only point to
their -android variant through Gradle module metadata. Maven's nearest-wins resolution therefore
fails. This script walks the POMs itself (highest version wins, KMP roots redirected to their
-android / -jvm artifact, packaging read from the POM) and prints a flat <dependency> list
(each with <exclusions>*</exclusions>) to paste between the GENERATED markers of pom.xml.

POMs are fetched with `mvn dependency:get` (Maven Central through mvn only).
Usage: tools/resolve.py roots.txt > flat.xml   (roots.txt: "scope g:a:v" lines)
"""
import os, re, subprocess, sys, functools
from concurrent.futures import ThreadPoolExecutor

M2 = os.path.expanduser('~/.m2/repository')
HERE = os.path.dirname(os.path.abspath(__file__))
SKIP = {  # provided by the host / never wanted on the class path
    ('org.robolectric', 'android-all'), ('com.google.android', 'android'),
}
SKIP_GROUP_PREFIX = ('org.jetbrains.kotlin:kotlin-stdlib-common',)


def pom_path(g, a, v):
    return os.path.join(M2, g.replace('.', '/'), a, v, '%s-%s.pom' % (a, v))


NEG_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), '.resolve-missing.txt')
NEG = set(open(NEG_FILE).read().split()) if os.path.exists(NEG_FILE) else set()


@functools.lru_cache(maxsize=None)
def fetch(g, a, v):
    p = pom_path(g, a, v)
    key = '%s:%s:%s' % (g, a, v)
    if key in NEG:
        return None
    if not os.path.exists(p):
        subprocess.run(['mvn', '-q', '-B', 'dependency:get', '-Dtransitive=false',
                        '-Dartifact=%s:%s:%s:pom' % (g, a, v)],
                       stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL, cwd='/tmp')
    if not os.path.exists(p):
        NEG.add(key)
        with open(NEG_FILE, 'a') as f:
            f.write(key + '\n')
        return None
    return open(p, encoding='utf-8', errors='replace').read()


def tag(s, t):
    m = re.search(r'<%s>\s*(.*?)\s*</%s>' % (t, t), s, re.S)
    return m.group(1) if m else None


def vkey(v):
    # 1.10.0 > 1.10.0-rc01 > 1.10.0-beta02 > 1.10.0-alpha05
    m = re.match(r'([0-9.]+)(.*)', v)
    nums = [int(x) for x in m.group(1).strip('.').split('.') if x] if m else [0]
    q = (m.group(2) if m else v).lower()
    rank = 3
    for i, w in enumerate(('alpha', 'beta', 'rc')):
        if w in q:
            rank = i
    qn = [int(x) for x in re.findall(r'\d+', q)] if rank < 3 else []
    return (nums + [0] * (5 - len(nums)), rank, qn)


class Pom:
    def __init__(self, g, a, v):
        self.g, self.a, self.v = g, a, v
        self.text = fetch(g, a, v)
        self.props, self.dm = {}, {}
        if self.text is None:
            return
        body = re.sub(r'<!--.*?-->', '', self.text, flags=re.S)
        par = re.search(r'<parent>(.*?)</parent>', body, re.S)
        if par:
            pp = Pom(tag(par.group(1), 'groupId'), tag(par.group(1), 'artifactId'), tag(par.group(1), 'version'))
            self.props.update(pp.props)
            self.dm.update(pp.dm)
        pr = re.search(r'<properties>(.*?)</properties>', body, re.S)
        if pr:
            for k, val in re.findall(r'<([\w.\-]+)>\s*(.*?)\s*</\1>', pr.group(1), re.S):
                self.props[k] = val
        self.props.update({'project.version': v, 'version': v, 'project.groupId': g,
                           'pom.version': v, 'project.parent.version': (tag(par.group(1), 'version') if par else v)})
        dmm = re.search(r'<dependencyManagement>(.*?)</dependencyManagement>', body, re.S)
        if dmm:
            for d in re.findall(r'<dependency>(.*?)</dependency>', dmm.group(1), re.S):
                dg, da, dv = self.i(tag(d, 'groupId')), self.i(tag(d, 'artifactId')), self.i(tag(d, 'version'))
                if tag(d, 'scope') == 'import' and dv:
                    self.dm.update(Pom(dg, da, dv).dm)
                elif dv:
                    self.dm[(dg, da)] = dv
        self.body = re.sub(r'<dependencyManagement>.*?</dependencyManagement>', '', body, flags=re.S)
        self.body = re.sub(r'<build>.*?</build>', '', self.body, flags=re.S)
        self.body = re.sub(r'<profiles>.*?</profiles>', '', self.body, flags=re.S)
        self.packaging = tag(re.sub(r'<parent>.*?</parent>', '', self.body, flags=re.S), 'packaging') or 'jar'

    def i(self, s):
        for _ in range(5):
            if s and '${' in s:
                s = re.sub(r'\$\{([^}]+)\}', lambda m: self.props.get(m.group(1), m.group(0)), s)
        return s

    def deps(self):
        if self.text is None:
            return []
        out = []
        dd = re.search(r'<dependencies>(.*?)</dependencies>', self.body, re.S)
        for d in re.findall(r'<dependency>(.*?)</dependency>', dd.group(1) if dd else '', re.S):
            scope = tag(d, 'scope') or 'compile'
            if scope in ('test', 'provided', 'system') or (tag(d, 'optional') or '') == 'true':
                continue
            g, a = self.i(tag(d, 'groupId')), self.i(tag(d, 'artifactId'))
            v = self.i(tag(d, 'version')) or self.dm.get((g, a))
            if not v:
                print('WARN no version for %s:%s in %s:%s:%s' % (g, a, self.g, self.a, self.v), file=sys.stderr)
                continue
            v = v.strip('[]()').split(',')[0].strip() or v.strip('[]()').split(',')[-1].strip()
            out.append((g, a, v, tag(d, 'classifier')))
        return out


def redirect(g, a, v, pom):
    """KMP root artifact -> platform artifact (android first, then jvm), like Gradle's available-at."""
    if a.endswith(('-android', '-jvm')) or pom.text is None or 'published-with-gradle-metadata' not in pom.text:
        return a
    for suffix in (('-jvm',) if g in PREFER_JVM else ('-android', '-jvm')):
        if fetch(g, a + suffix, v):
            return a + suffix
    return a


SKIP_GROUPS = set()
PREFER_JVM = set()  # groups whose KMP roots take the -jvm artifact (plain jars) over -android
PINS = {}        # (g,a) -> version   (like a BOM / Gradle strict constraint)
GROUP_PINS = {}  # g -> version


def pinned(g, a, v):
    return PINS.get((g, a)) or GROUP_PINS.get(g) or v


def resolve(roots):
    best = {}        # (g,a) -> highest version requested
    pack = {}
    redirected = {}  # (g,a) -> version at which it redirected to a platform artifact
    expanded = set()
    todo = [(g, a, pinned(g, a, v), v) for g, a, v in roots]
    while todo:
        with ThreadPoolExecutor(8) as ex:
            list(ex.map(lambda t: fetch(t[0], t[1], t[2]), todo))
        nxt = []
        for g, a, v, req in todo:
            if v != req and fetch(g, a, v) is None:
                v = req   # pinned version not served for this artifact: keep the requested one
            if (g, a) in SKIP or g in SKIP_GROUPS or (g + ':' + a).startswith(SKIP_GROUP_PREFIX):
                continue
            if (g, a) in best and vkey(best[(g, a)]) >= vkey(v):
                continue
            pom = Pom(g, a, v)
            if pom.text is None:
                print('WARN missing POM %s:%s:%s' % (g, a, v), file=sys.stderr)
                continue
            best[(g, a)] = v
            pack[(g, a)] = pom.packaging
            a2 = redirect(g, a, v, pom)
            if a2 != a:
                redirected[(g, a)] = v
                nxt.append((g, a2, pinned(g, a2, v), v))
                continue
            redirected.pop((g, a), None)
            for dg, da, dv, cl in pom.deps():
                nxt.append((dg, da, pinned(dg, da, dv), dv))
        todo = nxt
    for k in list(best):
        if redirected.get(k) == best[k]:
            del best[k]
    return best, pack


ALIGN = []  # groups whose artifacts must share one version (Gradle: AndroidX same-group constraints)


def resolve_aligned(roots):
    while True:
        best, pack = resolve(roots)
        changed = False
        for g in ALIGN:
            vs = [v for (bg, ba), v in best.items() if bg == g]
            if not vs:
                continue
            mx = max(vs, key=vkey)
            if GROUP_PINS.get(g) != mx and any(vkey(v) < vkey(mx) for v in vs):
                if g in GROUP_PINS and vkey(GROUP_PINS[g]) >= vkey(mx):
                    continue
                GROUP_PINS[g] = mx
                changed = True
        if not changed:
            return best, pack


def main():
    roots = {}
    for line in open(sys.argv[1]):
        line = line.split('#')[0].strip()
        if line:
            scope, gav = line.split()
            if scope == 'pin':
                g, a, v = gav.split(':')
                PINS[(g, a)] = v
                continue
            if scope == 'skip-group':  # Gradle maps these to AndroidX artifacts already on the list
                SKIP_GROUPS.add(gav)
                continue
            if scope == 'prefer-jvm':
                PREFER_JVM.add(gav)
                continue
            if scope == 'align':
                ALIGN.append(gav)
                continue
            if scope == 'pin-group':
                g, v = gav.split(':')
                GROUP_PINS[g] = v
                continue
            g, a, v = gav.split(':')
            roots.setdefault(scope, []).append((g, a, v))
    main_best, main_pack = resolve_aligned(roots.get('compile', []))
    all_best, all_pack = resolve_aligned(roots.get('compile', []) + roots.get('test', []))
    lines = []
    for (g, a), v in sorted(all_best.items()):
        p = all_pack[(g, a)]
        if p == 'pom':
            continue
        scope = '' if (g, a) in main_best else '<scope>test</scope>'
        if (g, a) in main_best and vkey(main_best[(g, a)]) != vkey(v):
            print('NOTE test deps raise %s:%s %s -> %s' % (g, a, main_best[(g, a)], v), file=sys.stderr)
        typ = '<type>aar</type>' if p == 'aar' else ''
        lines.append('    <dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version>%s%s'
                     '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
                     % (g, a, v, typ, scope))
    print('\n'.join(lines))
    print('resolved %d artifacts (%d main)' % (len(lines), len(main_best)), file=sys.stderr)


if __name__ == '__main__':
    main()
