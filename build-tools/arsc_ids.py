#!/usr/bin/env python3
"""Build step (called by res.py): gives the app's resources exactly the ids of the committed R.java.

aapt v1 numbers resources by itself (attr is always type 1, entries in name order), and public.xml cannot move an entry
past its type's entry count. So this rewrites the resource apk after aapt: every type and entry named in R.java gets
R.java's type id and entry index, other types and entries take free ids, empty type specs fill the gaps. Every 0x7f
reference is remapped: in resources.arsc, in each compiled XML (the manifest too) and in aapt's R classes of the
libraries. aapt's R class of the app is then checked against the committed one and deleted.
"""
import os, re, struct, sys, zipfile

NO_ENTRY = 0xFFFFFFFF
REF_TYPES = (0x01, 0x02, 0x07, 0x08)  # reference, attribute, dynamic reference, dynamic attribute


def read_r_java(path):
    """{type: {name: id}} of an R.java file (decimal or hex ints)."""
    ids, cur = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.search(r"class (\w+)", line)
        if m:
            cur = m.group(1)
        m = re.search(r"static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line)
        if m and cur:
            ids.setdefault(cur, {})[m.group(1)] = int(m.group(2), 0)
    return ids


def read_pool(buf, off):
    """Strings of the ResStringPool chunk at off."""
    _, hsize, _, count, _, flags, start, _ = struct.unpack_from("<HHIIIIII", buf, off)
    utf8, out = flags & 0x100, []
    for i in range(count):
        p = off + start + struct.unpack_from("<I", buf, off + hsize + 4 * i)[0]
        if utf8:
            p += 2 if buf[p] & 0x80 else 1  # skip the utf-16 length
            n, p = (((buf[p] & 0x7F) << 8) | buf[p + 1], p + 2) if buf[p] & 0x80 else (buf[p], p + 1)
            out.append(buf[p:p + n].decode("utf-8"))
        else:
            n = struct.unpack_from("<H", buf, p)[0]
            if n & 0x8000:
                n, p = ((n & 0x7FFF) << 16) | struct.unpack_from("<H", buf, p + 2)[0], p + 2
            out.append(buf[p + 2:p + 2 + 2 * n].decode("utf-16-le"))
    return out


def write_pool(strings):
    """A UTF-16 ResStringPool chunk."""
    data, offsets = b"", []
    for s in strings:
        offsets.append(len(data))
        data += struct.pack("<H", len(s)) + s.encode("utf-16-le") + b"\0\0"
    data += b"\0" * (-len(data) % 4)
    start = 28 + 4 * len(strings)
    return struct.pack("<HHIIIIII", 1, 28, start + len(data), len(strings), 0, 0, start, 0) + \
        b"".join(struct.pack("<I", o) for o in offsets) + data


def remap_value(buf, off, idmap):
    """Remaps the Res_value at off (size, res0, dataType, data)."""
    dtype, data = struct.unpack_from("<BI", buf, off + 3)
    if dtype in REF_TYPES and data in idmap:
        struct.pack_into("<I", buf, off + 4, idmap[data])


def remap_entry(buf, off, idmap):
    """Remaps one ResTable_entry (simple value or bag) at off; bag items stay sorted by key."""
    size, flags = struct.unpack_from("<HH", buf, off)
    if not flags & 1:
        remap_value(buf, off + size, idmap)
        return
    parent, count = struct.unpack_from("<II", buf, off + 8)
    struct.pack_into("<I", buf, off + 8, idmap.get(parent, parent))
    items = []
    for i in range(count):
        p = off + size + 12 * i
        key = struct.unpack_from("<I", buf, p)[0]
        struct.pack_into("<I", buf, p, idmap.get(key, key))
        remap_value(buf, p + 4, idmap)
        items.append(bytes(buf[p:p + 12]))
    items.sort(key=lambda b: struct.unpack_from("<I", b)[0])
    buf[off + size:off + size + 12 * count] = b"".join(items)


def remap_xml(data, idmap):
    """Remaps the resource map and the typed attribute / CDATA values of a compiled XML file."""
    buf = bytearray(data)
    if struct.unpack_from("<H", buf, 0)[0] != 0x0003:
        return data
    off = struct.unpack_from("<H", buf, 2)[0]
    while off < len(buf):
        ctype, hsize, csize = struct.unpack_from("<HHI", buf, off)
        if ctype == 0x0180:
            for p in range(off + hsize, off + csize, 4):
                v = struct.unpack_from("<I", buf, p)[0]
                struct.pack_into("<I", buf, p, idmap.get(v, v))
        elif ctype == 0x0102:
            start, asize, count = struct.unpack_from("<HHH", buf, off + hsize + 8)
            for i in range(count):
                remap_value(buf, off + hsize + start + asize * i + 12, idmap)
        elif ctype == 0x0104:
            remap_value(buf, off + hsize + 4, idmap)
        off += csize
    return bytes(buf)


def rewrite_table(arsc, r_ids):
    """Returns (new resources.arsc, {old id: new id}, {type: {name: new id}})."""
    buf = bytearray(arsc)
    hsize = struct.unpack_from("<H", buf, 2)[0]
    pool_size = struct.unpack_from("<I", buf, hsize + 4)[0]
    pkg = hsize + pool_size
    ptype, phsize, psize = struct.unpack_from("<HHI", buf, pkg)
    pid = struct.unpack_from("<I", buf, pkg + 8)[0]
    assert ptype == 0x0200 and pid == 0x7F and pkg + psize == len(buf), "one app package expected"
    type_off, _, key_off = struct.unpack_from("<III", buf, pkg + 268)
    type_names = read_pool(buf, pkg + type_off)
    keys = read_pool(buf, pkg + key_off)
    # collect the chunks of each type and the name of each entry
    specs, types, names, other = {}, {}, {}, []
    off = pkg + phsize
    while off < pkg + psize:
        ctype, chsize, csize = struct.unpack_from("<HHI", buf, off)
        if ctype == 0x0202:
            specs[buf[off + 8]] = (off, chsize, csize)
        elif ctype == 0x0201:
            tid, tflags, _, count, estart = struct.unpack_from("<BBHII", buf, off + 8)
            assert not tflags & 1, "sparse resource types are not handled"
            types.setdefault(tid, []).append((off, chsize, csize))
            for i in range(count):
                eo = struct.unpack_from("<I", buf, off + chsize + 4 * i)[0]
                if eo != NO_ENTRY:
                    names.setdefault(tid, {})[i] = keys[struct.unpack_from("<I", buf, off + estart + eo + 4)[0]]
        elif ctype not in (0x0001,):
            other.append(bytes(buf[off:off + csize]))
        off += csize
    # new type ids: R.java's, then free ones for the other types
    fixed = {t: next(iter(v.values())) >> 16 & 0xFF for t, v in r_ids.items() if v and t != "styleable"}
    tmap, free = {}, (i for i in range(1, 256) if i not in fixed.values())
    for tid in sorted(specs):
        tmap[tid] = fixed.get(type_names[tid - 1]) or next(free)
    new_names = {t: n for n, t in fixed.items()}
    new_names.update({tmap[t]: type_names[t - 1] for t in specs})
    # new entry indices: R.java's, then free ones for other entries
    emap, idmap, counts, new_ids = {}, {}, {}, {}
    for tid in specs:
        tname, want = type_names[tid - 1], r_ids.get(type_names[tid - 1], {})
        used = {v & 0xFFFF for v in want.values()}
        free_e = (i for i in range(0x10000) if i not in used)
        m = emap[tid] = {}
        for i, name in sorted(names.get(tid, {}).items()):
            m[i] = want[name] & 0xFFFF if name in want else next(free_e)
            new_id = 0x7F000000 | tmap[tid] << 16 | m[i]
            idmap[0x7F000000 | tid << 16 | i] = new_id
            new_ids.setdefault(tname, {})[name] = new_id
        counts[tid] = max(m.values(), default=-1) + 1
    # rebuild the package: type specs in id order, each followed by its types
    body = b""
    for ntid in range(1, max(new_names) + 1):
        old = next((t for t in specs if tmap[t] == ntid), None)
        if old is None:
            body += struct.pack("<HHIBBHI", 0x0202, 16, 16, ntid, 0, 0, 0)
            continue
        so, shs, _ = specs[old]
        flags = [0] * counts[old]
        for i, j in emap[old].items():
            flags[j] = struct.unpack_from("<I", buf, so + shs + 4 * i)[0]
        body += struct.pack("<HHIBBHI", 0x0202, 16, 16 + 4 * counts[old], ntid, 0, 0, counts[old])
        body += b"".join(struct.pack("<I", f) for f in flags)
        for to, ths, tsz in types[old]:
            count, estart = struct.unpack_from("<II", buf, to + 12)
            offsets = [NO_ENTRY] * counts[old]
            entries = bytearray(buf[to + estart:to + tsz])
            for i in range(count):
                eo = struct.unpack_from("<I", buf, to + ths + 4 * i)[0]
                if eo != NO_ENTRY:
                    offsets[emap[old][i]] = eo
                    remap_entry(entries, eo, idmap)
            head = bytearray(buf[to:to + ths])
            nstart = ths + 4 * counts[old]
            struct.pack_into("<IBBHII", head, 4, nstart + len(entries), ntid, head[9], 0, counts[old], nstart)
            body += bytes(head) + b"".join(struct.pack("<I", o) for o in offsets) + bytes(entries)
    type_pool = write_pool([new_names.get(i, "unused%d" % i) for i in range(1, max(new_names) + 1)])
    key_pool = bytes(buf[pkg + key_off:pkg + key_off + struct.unpack_from("<I", buf, pkg + key_off + 4)[0]])
    head = bytearray(buf[pkg:pkg + phsize])
    struct.pack_into("<IIII", head, 268, phsize, max(new_names), phsize + len(type_pool), len(keys))
    if phsize >= 288:
        struct.pack_into("<I", head, 284, 0)
    package = bytes(head) + type_pool + key_pool + body + b"".join(other)
    struct.pack_into("<I", head, 4, len(package))
    package = bytes(head) + package[phsize:]
    table = bytearray(buf[:pkg]) + package
    struct.pack_into("<I", table, 4, len(table))
    return bytes(table), idmap, new_ids


def main(apk, r_java, gen_dir, app_package):
    r_ids = read_r_java(r_java)
    with zipfile.ZipFile(apk) as z:
        infos = [(i, z.read(i.filename)) for i in z.infolist()]
    table, idmap, new_ids = rewrite_table(dict((i.filename, d) for i, d in infos)["resources.arsc"], r_ids)
    tmp = apk + ".tmp"
    with zipfile.ZipFile(tmp, "w") as z:
        for info, data in infos:
            if info.filename == "resources.arsc":
                data = table
            elif info.filename.endswith(".xml"):
                data = remap_xml(data, idmap)
            z.writestr(info, data)
    os.replace(tmp, apk)
    hexid = re.compile(r"0x7f[0-9a-fA-F]{6}")
    for folder, _, files in os.walk(gen_dir):
        for f in files:
            p = os.path.join(folder, f)
            src = open(p, encoding="utf-8").read()
            open(p, "w", encoding="utf-8").write(hexid.sub(lambda m: "0x%08x" % idmap.get(int(m.group(0), 16), int(m.group(0), 16)), src))
    app_r = os.path.join(gen_dir, *app_package.split("."), "R.java")
    bad = [f"{t}.{n}: R.java {v:#x}, built {gen[t][n]:#x}" for t, names in r_ids.items() for n, v in names.items()
           for gen in [read_r_java(app_r)] if n in gen.get(t, {}) and gen[t][n] != v]
    if bad:
        sys.exit("arsc_ids.py: resource ids differ from R.java:\n  " + "\n  ".join(bad))
    os.remove(app_r)
    return new_ids
