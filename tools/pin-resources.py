#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml: every resource under src/main/res whose name
the checked-in R.java lists is pinned to R.java's value, so the code's ids find aapt's resources.
Run it after adding or removing a resource."""
import os, re, glob

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
RES = os.path.join(ROOT, "src/main/res")
R_JAVA = os.path.join(ROOT, "src/main/java/profile/analyze/privateaccount/inanalyze/R.java")
SKIP = {"anim", "attr", "styleable"}  # aapt v1 can't keep their values

r_ids = {}
kind = None
for line in open(R_JAVA):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
    m = re.match(r"\s*public static int (\w+) = (\d+);", line)
    if m and kind not in SKIP:
        r_ids[(kind, m.group(1))] = int(m.group(2))

have = set()
for path in glob.glob(os.path.join(RES, "*", "*")):
    folder, name = os.path.basename(os.path.dirname(path)), os.path.basename(path)
    kind = folder.split("-")[0]
    if kind == "values":
        if name in ("public.xml", "ids.xml"):
            continue
        text = open(path).read()
        for tag, n in re.findall(r"<(string|color|dimen|style|bool|integer|string-array|array|plurals)\s+name=\"([^\"]+)\"", text):
            kind = {"string-array": "array"}.get(tag, tag)
            have.add((kind, n.replace(".", "_")))
    else:
        have.add((kind, name.split(".")[0]))
        if kind == "layout":
            for n in re.findall(r"@\+id/(\w+)", open(path).read()):
                have.add(("id", n))

pinned = sorted((k, n) for k, n in have if (k, n) in r_ids)
def original(kind, n):
    if kind == "style":
        for f in glob.glob(os.path.join(RES, "values*", "*.xml")):
            m = re.search(r"<style\s+name=\"(%s)\"" % n.replace("_", "[._]"), open(f).read())
            if m:
                return m.group(1)
    return n

with open(os.path.join(RES, "values/public.xml"), "w") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/pin-resources.py: each resource keeps its value in R.java -->\n<resources>\n')
    for k, n in pinned:
        out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (k, original(k, n), r_ids[(k, n)]))
    out.write("</resources>\n")
with open(os.path.join(RES, "values/ids.xml"), "w") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for k, n in pinned:
        if k == "id":
            out.write('    <item type="id" name="%s"/>\n' % n)
    out.write("</resources>\n")
print("pinned %d resources" % len(pinned))
