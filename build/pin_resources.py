#!/usr/bin/env python3
"""Writes a public.xml that keeps the numbers of the hand-written R fragments.

Usage: pin_resources.py <dir of R.java, R.3.java ...> <res dir> <out public.xml>

Every fragment entry whose resource the res dir defines is pinned to its number. An id that
only appears as @+id in a layout or menu also gets an <item type="id">, which aapt needs for a
pinned id. The ids of R.4.java carry raw's type code and are left to aapt.
"""
import os
import re
import sys
from xml.sax.saxutils import quoteattr

frag_dir, res_dir, out = sys.argv[1:4]

entries = []  # (type, name, value)
for f in sorted(os.listdir(frag_dir)):
    if not re.fullmatch(r"R(\.\d+)?\.java", f):
        continue
    kind = None
    for line in open(os.path.join(frag_dir, f), encoding="utf-8"):
        m = re.search(r"static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r"static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;", line)
        if not m or kind in (None, "styleable") or (f == "R.4.java" and kind == "id"):
            continue
        entries.append((kind, m.group(1), int(m.group(2), 0)))

defined = set()
plus_ids = set()
value_tags = {"string": "string", "style": "style", "color": "color", "dimen": "dimen",
              "string-array": "array", "integer-array": "array", "array": "array",
              "integer": "integer", "bool": "bool", "attr": "attr", "plurals": "plurals"}
for root, _, files in os.walk(res_dir):
    folder = os.path.basename(root)
    rtype = folder.split("-")[0]
    for f in files:
        path = os.path.join(root, f)
        if rtype != "values":
            defined.add((rtype, f.split(".")[0]))
        if not f.endswith(".xml") or f == "public.xml":
            continue
        text = open(path, encoding="utf-8").read()
        plus_ids.update(re.findall(r"@\+id/(\w+)", text))
        if rtype == "values":
            for tag, name in re.findall(r"<([\w-]+)\s[^>]*?name\s*=\s*\"([\w.]+)\"", text):
                if tag == "item":
                    continue
                if tag in value_tags:
                    defined.add((value_tags[tag], name.replace(".", "_")))
            for attrs in re.findall(r"<item\s([^>]*)>", text):
                t = re.search(r"type\s*=\s*\"(\w+)\"", attrs)
                n = re.search(r"name\s*=\s*\"(\w+)\"", attrs)
                if t and n:
                    defined.add((t.group(1), n.group(1)))
defined.update(("id", n) for n in plus_ids)

lines = ["<?xml version=\"1.0\" encoding=\"utf-8\"?>", "<!-- Written by build/pin_resources.py -->", "<resources>"]
seen = set()
for kind, name, value in entries:
    if (kind, name) not in defined or (kind, value) in seen or (kind, name) in seen:
        continue
    seen.add((kind, value))
    seen.add((kind, name))
    if kind == "id" and name in plus_ids:
        lines.append("  <item type=\"id\" name=%s/>" % quoteattr(name))
    lines.append("  <public type=\"%s\" name=%s id=\"0x%08x\"/>" % (kind, quoteattr(name), value))
lines.append("</resources>")
os.makedirs(os.path.dirname(out), exist_ok=True)
with open(out, "w", encoding="utf-8") as fh:
    fh.write("\n".join(lines) + "\n")
