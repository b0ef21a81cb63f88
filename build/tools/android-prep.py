#!/usr/bin/env python3
"""Android build steps Maven has no plugin for (run by maven-antrun in the initialize phase).

1. Each AAR copied by maven-dependency-plugin (target/aar-files/{main,test}/*.aar) is opened:
   the classes of classes.jar and libs/*.jar are merged into target/aar-main.jar / aar-test.jar,
   which pom.xml names as system-scope dependencies (so kapt, kotlinc, javac and surefire all see
   them; kapt ignores classes put into target/classes); res/ (rewritten for aapt v1), R.txt and
   AndroidManifest.xml are kept under target/aar/{main,test}/<aar-name>/ for aapt.
2. Debian's aapt compiles src/main/res + every AAR's res/ against framework-res.apk into
   target/resources.ap_ (for Robolectric) and writes R.java for the app package and for every
   AAR package (--extra-packages: same ids everywhere) to target/generated-sources/r.
   Packages whose R.java is committed under src/main/java are not generated (their fixed ids are
   pinned with res/values/public.xml).
Usage: android-prep.py <basedir> <target> <app-package>
"""
import os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'



_FW_ATTRS = None


def framework_attrs():
    global _FW_ATTRS
    if _FW_ATTRS is None:
        out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
        _FW_ATTRS = set(re.findall(r'spec resource 0x[0-9a-f]+ android:attr/(\w+)', out))
    return _FW_ATTRS


def aapt1_values(xml):
    """Rewrite aapt2-only syntax that Debian's aapt (v1) rejects, and drop references to
    android: attributes newer than Debian's framework-res (API 29), e.g. android:lStar (31)."""
    known = framework_attrs()
    xml = re.sub(r'\s*<attr\s+name="android:(\w+)"\s*/>',
                 lambda m: m.group(0) if m.group(1) in known else '', xml)
    xml = re.sub(r'\s*<item\s+name="android:(\w+)"\s*>.*?</item>',
                 lambda m: m.group(0) if m.group(1) in known else '', xml, flags=re.S)
    # <id name="x"/> -> <item type="id" name="x"/>
    xml = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', xml)
    xml = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', xml)
    return xml


def extract(target):
    """AARs in target/aar-files -> classes into target/classes, res etc. into target/aar/<name>/."""
    files_dir, aar_dir, classes = (os.path.join(target, d) for d in ('aar-files', 'aar', 'classes'))
    shutil.rmtree(aar_dir, ignore_errors=True)
    os.makedirs(classes, exist_ok=True)
    for f in sorted(os.listdir(files_dir)) if os.path.isdir(files_dir) else []:
        if not f.endswith('.aar'):
            continue
        dest = os.path.join(aar_dir, f[:-4])
        os.makedirs(dest, exist_ok=True)
        with zipfile.ZipFile(os.path.join(files_dir, f)) as z:
            for e in z.namelist():
                if e.endswith('/'):
                    continue
                if e == 'classes.jar' or (e.startswith('libs/') and e.endswith('.jar')):
                    with zipfile.ZipFile(z.extract(e, dest)) as cj:
                        for ce in cj.namelist():
                            if not ce.endswith('/') and ce != 'META-INF/MANIFEST.MF':
                                cj.extract(ce, classes)
                elif e.startswith('res/values') and e.endswith('.xml'):
                    out = os.path.join(dest, e)
                    os.makedirs(os.path.dirname(out), exist_ok=True)
                    with open(out, 'w', encoding='utf-8') as o:
                        o.write(aapt1_values(z.read(e).decode('utf-8')))
                elif e.startswith('res/') or e in ('R.txt', 'AndroidManifest.xml'):
                    z.extract(e, dest)
    print('android-prep: extracted %d AARs' % len(os.listdir(aar_dir) if os.path.isdir(aar_dir) else []))


def aapt(base, target, app_pkg, aar_dirs):
    # ---- aapt -------------------------------------------------------------------------------
    gen = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    committed = set()
    for root, _, fs in os.walk(os.path.join(base, 'src', 'main', 'java')):
        if 'R.java' in fs:
            committed.add(os.path.relpath(root, os.path.join(base, 'src', 'main', 'java')).replace(os.sep, '.'))

    res_args, pkgs = ['-S', os.path.join(base, 'src', 'main', 'res')], []
    for d in aar_dirs:
        for name in sorted(os.listdir(d)) if os.path.isdir(d) else []:
            ad = os.path.join(d, name)
            res = os.path.join(ad, 'res')
            if os.path.isdir(res) and os.listdir(res):
                res_args += ['-S', res]
            rtxt, man = os.path.join(ad, 'R.txt'), os.path.join(ad, 'AndroidManifest.xml')
            if os.path.isfile(rtxt) and os.path.getsize(rtxt) > 0 and os.path.isfile(man):
                m = re.search(r'package="([^"]+)"', open(man, encoding='utf-8').read())
                if m:
                    pkgs.append(m.group(1))
    extra = sorted(set(pkgs) - {app_pkg} - committed)

    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id',
           '-M', os.path.join(base, 'src', 'main', 'AndroidManifest.xml')] + res_args + [
           '-I', FRAMEWORK, '-J', gen, '-F', os.path.join(target, 'resources.ap_')]
    if os.path.isdir(os.path.join(base, 'src', 'main', 'assets')):
        cmd += ['-A', os.path.join(base, 'src', 'main', 'assets')]
    if extra:
        cmd += ['--extra-packages', ':'.join(extra)]
    r = subprocess.run(cmd)
    if r.returncode != 0:
        sys.exit('aapt failed (%d)' % r.returncode)
    print('android-prep: %d AARs, R for %s + %d library packages; committed R kept: %s'
          % (len(res_args) // 2 - 1, app_pkg, len(extra), ', '.join(sorted(committed)) or '-'))


def kapt_src(src, dest):
    """The Kotlin files of src, copied to dest for kapt. kapt puts KDoc into its Java stubs, where
    javac reads a backslash-u in a comment as a unicode escape: comment lines get it doubled."""
    shutil.rmtree(dest, ignore_errors=True)
    comment = re.compile(r'^\s*(\*|/\*|//)')
    for root, _, fs in os.walk(src):
        for f in fs:
            if f.endswith('.kt'):
                out = os.path.join(dest, os.path.relpath(os.path.join(root, f), src))
                os.makedirs(os.path.dirname(out), exist_ok=True)
                lines = open(os.path.join(root, f), encoding='utf-8').read().split('\n')
                lines = [l.replace('\\u', '\\\\u') if comment.match(l) else l for l in lines]
                open(out, 'w', encoding='utf-8').write('\n'.join(lines))


if __name__ == '__main__':
    if sys.argv[1] == 'kapt-src':
        kapt_src(sys.argv[2], sys.argv[3])
    elif sys.argv[1] == 'extract':
        extract(sys.argv[2])
    else:  # aapt <basedir> <target> <app-package> <aar-dir>...
        aapt(sys.argv[2], sys.argv[3], sys.argv[4], sys.argv[5:])
