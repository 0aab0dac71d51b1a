#!/usr/bin/env python3
"""Makes a library's res/ readable by Debian's aapt (an older aapt than the libraries were built
with); run by build/android-resources.sh on each unpacked AAR, with its folder as argument.
- <id name="x"/> in values becomes <item type="id" name="x"/>;
- an attribute named twice in one declare-styleable is kept once, and one of the framework's
  is not given a format again;
- every @+id of the layouts is declared in values, so that a layout may name an id before the
  line that creates it;
- the old support library's view classes that layouts name get their androidx names (as Jetifier
  did for material-dialogs' layouts in the app's build)."""
import pathlib, re, sys

res = pathlib.Path(sys.argv[1]) / "res"
if not res.is_dir():
    sys.exit(0)
for values in res.glob("values*/*.xml"):
    text = values.read_text(encoding="utf-8")
    text = text.replace("<id name=", '<item type="id" name=')
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)

    def dedupe(block):
        seen, lines = set(), []
        for line in block.group(0).split("\n"):
            name = re.search(r'<attr name="([^"]+)"\s*/>', line)
            if name and name.group(1) in seen:
                continue
            if name:
                seen.add(name.group(1))
            lines.append(line)
        return "\n".join(lines)

    text = re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe, text, flags=re.S)
    values.write_text(text, encoding="utf-8")
support = {"android.support.v7.widget.RecyclerView": "androidx.recyclerview.widget.RecyclerView",
           "android.support.v7.widget.AppCompat": "androidx.appcompat.widget.AppCompat"}
ids = set()
for layout in res.glob("*/*.xml"):
    text = layout.read_text(encoding="utf-8")
    if "android.support." in text:
        for old, new in support.items():
            text = text.replace(old, new)
        layout.write_text(text, encoding="utf-8")
    ids.update(re.findall(r'"@\+id/([A-Za-z0-9_]+)"', text))
if ids:
    (res / "values").mkdir(exist_ok=True)
    items = "".join(f'    <item type="id" name="{i}"/>\n' for i in sorted(ids))
    (res / "values" / "layout-ids.xml").write_text(f"<resources>\n{items}</resources>\n", encoding="utf-8")
