#!/usr/bin/env python3
"""Makes a library's res (written for aapt2) readable by Debian's aapt v1, in place:
<id name="x"/> in values becomes <item type="id" name="x"/>; a declare-styleable loses repeated <attr> entries and the
format= of android: attrs; a layout's forward @id/x before its @+id/x becomes @+id/x."""
import os, re, sys

def fix_values(text):
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    def styleable(m):
        seen = set()
        def per_attr(a):
            name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
            if name in seen:
                return ''
            seen.add(name)
            return re.sub(r'\s+format="[^"]*"', '', a.group(0)) if name.startswith('android:') else a.group(0)
        return re.sub(r'<attr\b[^>]*?/>|<attr\b[^>]*?>.*?</attr>', per_attr, m.group(0), flags=re.S)
    return re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', styleable, text, flags=re.S)

def fix_layout(text):
    declared = set(re.findall(r'@\+id/([A-Za-z0-9_]+)', text))
    seen = set()
    def ref(m):
        name = m.group(2)
        if m.group(1) == '+':
            seen.add(name)
            return m.group(0)
        if name in declared and name not in seen:
            seen.add(name)
            return '@+id/' + name
        return m.group(0)
    return re.sub(r'@(\+?)id/([A-Za-z0-9_]+)', ref, text)

for root, _, files in os.walk(sys.argv[1]):
    for f in files:
        if not f.endswith('.xml'):
            continue
        p = os.path.join(root, f)
        with open(p, encoding='utf-8') as fh:
            text = fh.read()
        folder = os.path.basename(root)
        new = fix_values(text) if folder.startswith('values') else fix_layout(text) if folder.startswith('layout') else text
        if new != text:
            with open(p, 'w', encoding='utf-8') as fh:
                fh.write(new)
