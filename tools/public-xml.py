#!/usr/bin/env python3
"""Writes res/values/ids.xml (every @+id of the layouts and menus) and res/values/public.xml, which
pins each resource that res/ defines to the number that the committed R.java gives it.
Run it after adding a resource: python3 tools/public-xml.py"""
import os, re

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
RES = os.path.join(ROOT, 'src/main/res')
R_JAVA = os.path.join(ROOT, 'src/main/java/com/cyvaren/klapp/app/R.java')

numbers, kind = {}, None
for line in open(R_JAVA):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
    m = re.match(r'\s*public static final int (\w+) = (0x[0-9a-fA-F]+|\d+);', line)
    if m and kind != 'styleable':
        numbers[(kind, m.group(1))] = int(m.group(2), 0)

defined, ids = set(), set()
for folder in sorted(os.listdir(RES)):
    kind_of_folder = folder.split('-')[0]
    for name in sorted(os.listdir(os.path.join(RES, folder))):
        path = os.path.join(RES, folder, name)
        text = open(path, encoding='utf-8', errors='ignore').read() if name.endswith('.xml') else ''
        ids.update(re.findall(r'@\+id/(\w+)', text))
        if kind_of_folder != 'values':
            defined.add((kind_of_folder, name.split('.')[0]))
        elif name not in ('public.xml', 'ids.xml'):
            for tag, attrs in re.findall(r'<(\w[\w-]*)\s([^>]*)>', text):
                m = re.search(r'\bname="([^"]+)"', attrs)
                if not m or tag in ('declare-styleable', 'public', 'enum', 'flag'):
                    continue
                t = re.search(r'\btype="(\w+)"', attrs)
                t = t.group(1) if tag == 'item' and t else {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
                if tag != 'item' or t != tag:
                    defined.add((t, m.group(1)))
defined |= {('id', i) for i in ids}

with open(os.path.join(RES, 'values/ids.xml'), 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    out.writelines('    <item type="id" name="%s"/>\n' % i for i in sorted(ids))
    out.write('</resources>\n')
with open(os.path.join(RES, 'values/public.xml'), 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for t, n in sorted(defined):
        number = numbers.get((t, n.replace('.', '_')))
        if number is None:
            raise SystemExit('R.java has no %s/%s' % (t, n))
        out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (t, n, number))
    out.write('</resources>\n')
