#!/usr/bin/env python3
"""Links the app's resources with every AAR's resources by Debian's aapt (v1, framework API 29).

usage: link_resources.py TARGET_DIR
Reads TARGET_DIR/aar-res/<aar>/ (res/, R.txt, AndroidManifest.xml, unpacked by the pom), rewrites
copies of the AAR res trees that aapt v1 would reject, links them with src/main/res into
TARGET_DIR/resources.ap_, writes the libraries' R classes to TARGET_DIR/generated-sources/aapt
(the app's own R.java is committed) and points Robolectric at the package through
com/android/tools/test_config.properties on the test class path."""
import os, re, sys, shutil, subprocess, xml.etree.ElementTree as ET
target = os.path.abspath(sys.argv[1])
base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
fw = '/usr/share/android-framework-res/framework-res.apk'
out = os.path.join(target, 'aar-res-aapt')
aar_root = os.path.join(target, 'aar-res')
aars = sorted(os.path.join(aar_root, d) for d in os.listdir(aar_root)) if os.path.isdir(aar_root) else []
A, AAPT = 'http://schemas.android.com/apk/res/android', 'http://schemas.android.com/aapt'
ET.register_namespace('android', A); ET.register_namespace('app', 'http://schemas.android.com/apk/res-auto')
# public framework resources known to this aapt (-I FRAMEWORK_APK)
dump = subprocess.run(['aapt', 'dump', 'resources', fw], capture_output=True, text=True).stdout
PUB = set(re.findall(r'spec resource 0x\w+ android:(\w+)/([\w.]+): flags=0x40000000', dump))
known = lambda t, n: (t, n) in PUB
def rd(p): return open(p, encoding='utf-8').read()
def api(q): m = re.search(r'-v(\d+)$', q); return int(m.group(1)) if m else 0
def gray(m):  # literal stand-in for API 31+ dynamic system colours: tone N of 1000 -> grey level
    n = re.search(r'_(\d+)$', m.group(1)); v = 128 if not n else round(255 * (1 - int(n.group(1)) / 1000))
    return '#FF%02X%02X%02X' % (v, v, v)
def fix_fw_refs(s):  # references to framework resources newer than API 29
    s = re.sub(r'@android:color/(system_\w+)', lambda m: gray(m) if not known('color', m.group(1)) else m.group(0), s)
    return re.sub(r'@android:dimen/(\w+)', lambda m: '0dp' if not known('dimen', m.group(1)) else m.group(0), s)
NEWREF = re.compile(r'@android:(color|dimen)/(\w+)')
def has_new_ref(s): return any(not known(t, n) for t, n in NEWREF.findall(s))
# 1. all <macro> definitions (aapt2-only; Material 1.7+) so @macro/x can be inlined
macros, lower = {}, set()   # lower: (aar,type,name) defined in a config <= v29
for a in aars:
    r = os.path.join(a, 'res')
    for q in (os.listdir(r) if os.path.isdir(r) else []):
        for f in os.listdir(os.path.join(r, q)):
            if q.startswith('values'):
                s = rd(os.path.join(r, q, f)); macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', s))
                if api(q) <= 29: lower.update((a, t, n) for t, n in re.findall(r'<(\w+) name="([^"]+)"', s))
            elif api(q) <= 29: lower.add((a, q.split('-')[0], f.split('.')[0]))
def expand(s):
    for _ in range(5): s = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], s)
    return s
def fix_values(s, a, q):
    s = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', s)                   # drop macro defs
    s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)      # <id> -> <item type="id">
    s = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', s)  # % dimen
    s = re.sub(r'(<attr) format="[^"]*" (name="android:[^"]+")', r'\1 \2', s)     # no format= on android: attrs
    # styleable entry for an android: attr unknown to API 29 -> local attr with the same R field name
    s = re.sub(r'<attr name="android:(\w+)"\s*/>', lambda m: m.group(0) if known('attr', m.group(1))
               else f'<attr name="android_{m.group(1)}" format="string"/>', s)
    # style items setting unknown android: attrs -> drop
    s = re.sub(r'\s*<item name="android:(\w+)">[^<]*</item>', lambda m: m.group(0) if known('attr', m.group(1)) else '', s)
    if api(q) > 29:   # v30+ overrides pointing at newer framework resources: drop if a lower config defines them
        s = re.sub(r'\s*<(\w+) name="([^"]+)"[^>]*>([^<]*)</\1>', lambda m: '' if has_new_ref(m.group(3))
                   and (a, m.group(1), m.group(2)) in lower else m.group(0), s)
    return fix_fw_refs(s)
def fix_xml(s, d, f):
    """non-values XML: drop unknown android: attributes, extract inline <aapt:attr> resources."""
    s = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: m.group(0) if known('attr', m.group(1)) else '', s)
    s = fix_fw_refs(s).replace('"@id/', '"@+id/')                               # aapt1: no forward @id refs
    if 'aapt:attr' not in s: return s
    root = ET.fromstring(s); parent = {c: p for p in root.iter() for c in p}; n = 0
    for el in [e for e in root.iter() if e.tag == f'{{{AAPT}}}attr'][::-1]:     # innermost first
        child = el[0]; n += 1
        kind = 'animator' if child.tag in ('objectAnimator', 'set', 'animator', 'propertyValuesHolder') else \
               'color' if child.tag == 'gradient' else 'drawable'
        name = f'{f[:-4]}__{n}'; kd = os.path.join(os.path.dirname(d), re.sub(r'^\w+', kind, os.path.basename(d)))
        os.makedirs(kd, exist_ok=True)
        ET.ElementTree(child).write(os.path.join(kd, name + '.xml'), encoding='utf-8', xml_declaration=True)
        p = parent[el]; p.set(el.get('name').replace('android:', f'{{{A}}}'), f'@{kind}/{name}'); p.remove(el)
    return ET.tostring(root, encoding='unicode')
sargs, pkgs = ['-S', os.path.join(base, 'src/main/res')], []   # the app first: highest priority
for a in aars:
    src = os.path.join(a, 'res')
    if os.path.exists(os.path.join(a, 'R.txt')) and os.path.getsize(os.path.join(a, 'R.txt')):
        pkgs.append(re.search(r'package="([^"]+)"', rd(os.path.join(a, 'AndroidManifest.xml'))).group(1))
    if not os.path.isdir(src): continue
    dst = os.path.join(out, os.path.basename(a.rstrip('/')), 'res'); shutil.rmtree(dst, ignore_errors=True)
    for q in os.listdir(src):
        d = os.path.join(dst, q); os.makedirs(d, exist_ok=True)
        for f in os.listdir(os.path.join(src, q)):
            p = os.path.join(src, q, f)
            if not f.endswith('.xml'): shutil.copy(p, d); continue
            s = expand(rd(p))
            if q.startswith('values'): s = fix_values(s, a, q)
            elif api(q) > 29 and has_new_ref(s) and (a, q.split('-')[0], f[:-4]) in lower: continue  # drop file
            else: s = fix_xml(s, d, f)
            open(os.path.join(d, f), 'w', encoding='utf-8').write(s)
    sargs += ['-S', dst]
gen = os.path.join(target, 'generated-sources', 'aapt'); shutil.rmtree(gen, ignore_errors=True); os.makedirs(gen)
manifest, apk = os.path.join(base, 'src/main/AndroidManifest.xml'), os.path.join(target, 'resources.ap_')
subprocess.run(['aapt', 'package', '-f', '--auto-add-overlay', '-M', manifest, '-I', fw, *sargs,
                '--extra-packages', ':'.join(dict.fromkeys(pkgs)), '-m', '-J', gen, '-F', apk], check=True)
# The app's R.java is committed with fixed ids (pinned by res/values/public.xml): check, then drop ours.
def ids(f):  # {(type, name): id} of an R.java
    out, cur = {}, None
    for line in open(f):
        m = re.search(r'class (\w+)|int (\w+) ?= ?(0x[0-9a-f]+);', line)
        if m and m.group(1): cur = m.group(1)
        elif m: out[(cur, m.group(2))] = m.group(3)
    return out
linked, committed = ids(os.path.join(gen, 'com/cynorix/R.java')), ids(os.path.join(base, 'src/main/java/com/cynorix/R.java'))
wrong = [n for n in committed if n in linked and linked[n] != committed[n]]
if wrong: sys.exit(f'resource ids differ from the committed R.java: {wrong}')
os.remove(os.path.join(gen, 'com/cynorix/R.java'))
cfg = os.path.join(target, 'test-classes', 'com', 'android', 'tools'); os.makedirs(cfg, exist_ok=True)
with open(os.path.join(cfg, 'test_config.properties'), 'w') as f:
    f.write(f'android_resource_apk={apk}\nandroid_merged_manifest={manifest}\nandroid_custom_package=com.cynorix\n')
