#!/usr/bin/env python3
"""Pack the MIDlet's resources from the text sources in src/main/res.

    python3 src/build/pack_resources.py src/main/res target/classes
        writes the binary files Engine.java's loader reads, at the jar root:
        a bank as "/" + hex(bank), a loose resource as "/" + hex(index).

Python 3 standard library only.  Layout of src/main/res: see README.md there.

Resource id: 0x40000000 pinned, 0x20000000 banked, type = id & 0x1f000000
(0x01 string, 0x02 PNG, 0x04 palette patch, 0x05 int array, 0x0B MIDI),
bank = (id >> 16) & 0xff (31 = the language bank), index = id & 0x7fff.
Bank file (big-endian): u16 header (bit 15: consecutive ids, a u16 base
follows the count), u16 count, per entry [u16 id] s32 start, one s32 end,
then the blocks.  Strings are writeUTF blocks (exactly 2 + length bytes).
Int array: u16 n, n x s32.
"""
import os
import re
import struct
import sys
import zlib

BANKED = 0x20000000
T_STRING = 0x01000000
T_IMAGE = 0x02000000
T_PALETTE = 0x04000000
T_INTS = 0x05000000
T_MIDI = 0x0B000000
LANG_BANK = 31
THEME_PALETTE_SIZE = 16     # colours of every palette-patched sprite


def id_type(i):
    return i & 0x1F000000


def id_bank(i):
    return (i >> 16) & 0xFF


def id_index(i):
    return i & 0x7FFF


class ResError(Exception):
    pass


# ---------------------------------------------------------------- text input

def read_lines(path):
    """Lines without blanks and comments: a '#' that starts the line or follows a blank and is
    followed by a blank or the line's end runs to the end ('\\#' is a plain '#')."""
    out = []
    with open(path, encoding='utf-8') as f:
        for n, raw in enumerate(f, 1):
            line = raw.rstrip('\n')
            cut = re.search(r'(?:^|(?<=\s))(?<!\\)#(?=\s|$)', line)
            if cut:
                line = line[:cut.start()]
            line = line.strip()
            if line:
                out.append((n, line.replace('\\#', '#')))
    return out


def unescape(text):
    return text.replace('\\n', '\n').replace('\\t', '\t').replace('\\s', ' ').replace('\\\\', '\\')


def parse_int(tok):
    return int(tok, 0)


def parse_colour(tok):
    """#rrggbb -> (r, g, b)."""
    if not re.fullmatch(r'#[0-9a-fA-F]{6}', tok):
        raise ResError('bad colour %r' % tok)
    v = int(tok[1:], 16)
    return (v >> 16) & 255, (v >> 8) & 255, v & 255


def parse_id_list(tokens):
    """Decimal / hex ids and ranges a..b (inclusive)."""
    ids = []
    for tok in tokens:
        if '..' in tok:
            a, b = tok.split('..')
            a, b = parse_int(a), parse_int(b)
            if b < a:
                raise ResError('empty range %s' % tok)
            ids.extend(range(a, b + 1))
        else:
            ids.append(parse_int(tok))
    return ids


# ---------------------------------------------------------------- binary output

def java_utf(s):
    """DataOutputStream.writeUTF: u16 length + modified UTF-8."""
    body = bytearray()
    for ch in s:
        c = ord(ch)
        units = [c] if c < 0x10000 else [0xD800 + ((c - 0x10000) >> 10), 0xDC00 + ((c - 0x10000) & 0x3FF)]
        for u in units:
            if 1 <= u <= 0x7F:
                body.append(u)
            elif u <= 0x7FF:
                body += bytes((0xC0 | (u >> 6), 0x80 | (u & 0x3F)))
            else:
                body += bytes((0xE0 | (u >> 12), 0x80 | ((u >> 6) & 0x3F), 0x80 | (u & 0x3F)))
    if len(body) > 0xFFFF:
        raise ResError('string too long')
    return struct.pack('>H', len(body)) + bytes(body)


def int_array(values):
    return struct.pack('>H', len(values)) + b''.join(struct.pack('>i', v) for v in values)


def bank_file(entries):
    """entries: {index: bytes} -> the bank file Engine.loadChunkedEntries reads."""
    keys = sorted(entries)
    consecutive = keys == list(range(keys[0], keys[0] + len(keys)))
    out = bytearray(struct.pack('>HH', 0x8000 if consecutive else 0, len(keys)))
    if consecutive:
        out += struct.pack('>H', keys[0])
    offset = 0
    for k in keys:
        if not consecutive:
            out += struct.pack('>H', k)
        out += struct.pack('>i', offset)
        offset += len(entries[k])
    out += struct.pack('>i', offset)
    for k in keys:
        out += entries[k]
    return bytes(out)


def png_chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xFFFFFFFF)


def plte_crc(palette):
    data = b''.join(bytes(c) for c in palette)
    return struct.pack('>I', zlib.crc32(b'PLTE' + data) & 0xFFFFFFFF)


def png_indexed(width, height, rows, palette, alpha=None):
    """8-bit indexed PNG whose PLTE chunk follows IHDR (its data at byte 41).
    rows: list of bytes (palette indexes); alpha: tRNS values or None."""
    if not (1 <= width <= 4096 and 1 <= height <= 4096):
        raise ResError('bad image size %dx%d' % (width, height))
    raw = b''.join(b'\0' + bytes(r) for r in rows)
    out = b'\x89PNG\r\n\x1a\n'
    out += png_chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 3, 0, 0, 0))
    out += png_chunk(b'PLTE', b''.join(bytes(c) for c in palette))
    if alpha:
        out += png_chunk(b'tRNS', bytes(alpha))
    out += png_chunk(b'IDAT', zlib.compress(raw, 9))
    out += png_chunk(b'IEND', b'')
    return out


def solid_png(width, height, index, palette, alpha=None):
    return png_indexed(width, height, [bytes([index]) * width] * height, palette, alpha)


def silent_midi(name):
    """Format-0 MIDI file, one track: its name, a tempo, half a second of silence."""
    track = b''
    nm = name.encode('ascii', 'replace')[:127]
    track += b'\x00\xff\x03' + bytes([len(nm)]) + nm
    track += b'\x00\xff\x51\x03\x07\xa1\x20'          # 500000 us per quarter note
    track += b'\x60\xff\x2f\x00'                      # end of track after 96 ticks
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) +
            b'MTrk' + struct.pack('>I', len(track)) + track)


# ---------------------------------------------------------------- the sources

class Res:
    """Everything read from src/main/res."""

    def __init__(self, root):
        self.root = root
        self.banks = {}            # bank -> {index: bytes}
        self.loose = {}            # index -> bytes
        self.kinds = {}            # full id -> description (for the check)
        self.patched = set()       # ids of images loaded with a palette patch
        self.lists = {}            # list id -> [ids]
        self.languages = []        # (code, bank, name)
        self.strings = {}          # code -> {id: text}
        self.read_languages()
        self.read_strings()
        self.read_numbers()
        self.read_themes()
        self.read_powerups()
        self.read_palettes()
        self.read_images()
        self.read_font()
        self.read_sounds()
        self.read_lists()

    def path(self, *p):
        return os.path.join(self.root, *p)

    def put(self, rid, data, what):
        idx = id_index(rid)
        if rid & BANKED:
            bank = id_bank(rid)
            if bank == LANG_BANK:
                raise ResError('bank 31 is filled per language')
            slot = self.banks.setdefault(bank, {})
            if idx in slot:
                raise ResError('id %d: bank %d index %d given twice' % (rid, bank, idx))
            slot[idx] = data
        else:
            if idx in self.loose:
                raise ResError('id %d: loose index %d given twice' % (rid, idx))
            self.loose[idx] = data
        self.kinds[rid] = what

    # -- strings
    def read_languages(self):
        for n, line in read_lines(self.path('languages.txt')):
            code, bank, name = line.split(None, 2)
            self.languages.append((code, int(bank), name))

    def read_strings(self):
        ref_ids = None
        for code, bank, _ in self.languages:
            table = {}
            for n, line in read_lines(self.path('strings', code + '.txt')):
                m = re.fullmatch(r'(\d+)\s+(.*)', line)
                if not m:
                    raise ResError('strings/%s.txt:%d: "<id> <text>" expected' % (code, n))
                rid = int(m.group(1))
                if id_type(rid) != T_STRING or id_bank(rid) != LANG_BANK or not rid & BANKED:
                    raise ResError('strings/%s.txt:%d: %d is not a bank-31 string id' % (code, n, rid))
                if rid in table:
                    raise ResError('strings/%s.txt:%d: %d twice' % (code, n, rid))
                table[rid] = unescape(m.group(2))
            if ref_ids is None:
                ref_ids = set(table)
            elif set(table) != ref_ids:
                raise ResError('strings/%s.txt: ids differ from %s: %s' % (
                    code, self.languages[0][0], sorted(set(table) ^ ref_ids)))
            self.strings[code] = table
            if bank in self.banks:
                raise ResError('language bank %d used twice' % bank)
            self.banks[bank] = {id_index(r): java_utf(t) for r, t in table.items()}
        for rid in ref_ids:
            self.kinds[rid] = 'string'

    # -- level configuration: numbers kept as strings (readConfigInt parses them)
    def read_table(self, name):
        rows = []
        header = None
        for n, line in read_lines(self.path('levels', name)):
            toks = line.split()
            if toks[0] == 'fields':
                header = toks[1:]
                continue
            rows.append([int(t) for t in toks])
        return header, rows

    def read_numbers(self):
        self.levels = {}
        for fname, base, nlev, nfld in (('classic.txt', 553713696, 23, 15),
                                         ('powerup.txt', 553845137, 19, 23)):
            header, rows = self.read_table(fname)
            if len(rows) != nlev or any(len(r) != nfld for r in rows) or len(header) != nfld:
                raise ResError('levels/%s: %d rows of %d numbers expected' % (fname, nlev, nfld))
            for lev, row in enumerate(rows):
                for f, v in enumerate(row):
                    rid = base + lev * nfld + f
                    self.put(rid, java_utf(str(v)), 'number')
            self.levels[fname] = (header, rows)
        for fname, base, nband in (('classic-bands.txt', 1627521401, 4),
                                   ('powerup-bands.txt', 1627652934, 23)):
            header, rows = self.read_table(fname)
            if len(rows) != nband or any(len(r) != 6 for r in rows):
                raise ResError('levels/%s: %d rows of 6 numbers expected' % (fname, nband))
            for band, row in enumerate(rows):
                for f, v in enumerate(row):
                    self.put(base + f * nband + band, java_utf(str(v)), 'number')
            self.levels[fname] = (header, rows)

    # -- themed sprites, banks 5-10 (palette patched), frame table
    def read_themes(self):
        self.theme_slots = []      # (slot, name, w, fh, colour index, [frames per theme])
        self.theme_info = {}       # theme -> dict(bank, first, bg, tint)
        for n, line in read_lines(self.path('sprites', 'themes.txt')):
            toks = line.split()
            if toks[0] == 'slot':
                slot, name, w, fh, col = int(toks[1]), toks[2], int(toks[3]), int(toks[4]), toks[5]
                frames = [int(t) for t in toks[6:12]]
                if len(frames) != 6:
                    raise ResError('sprites/themes.txt:%d: 6 frame counts expected' % n)
                self.theme_slots.append((slot, name, w, fh, col, frames))
            elif toks[0] == 'theme':
                t = int(toks[1])
                kv = dict(zip(toks[2::2], toks[3::2]))
                tint = kv['tint']
                self.theme_info[t] = {
                    'first': parse_int(kv['first']),
                    'background': parse_colour(kv['background']),
                    'tint': None if tint == 'none' else (parse_colour(tint), parse_colour(kv['to'])),
                }
            else:
                raise ResError('sprites/themes.txt:%d: slot or theme expected' % n)
        if [s[0] for s in self.theme_slots] != list(range(24)):
            raise ResError('sprites/themes.txt: slots 0..23 expected in order')
        self.frame_table2 = [[s[5][t] for s in self.theme_slots] for t in range(6)]

    def theme_images(self):
        """[(theme, slot, id)] in the order loadFrames numbers them."""
        out = []
        for t in range(6):
            rid = self.theme_info[t]['first']
            for s in self.theme_slots:
                if s[5][t]:
                    out.append((t, s[0], rid))
                    rid += 1
        return out

    # -- mode-1 sprites, bank 11
    def read_powerups(self):
        self.powerup_slots = []
        for n, line in read_lines(self.path('sprites', 'powerups.txt')):
            toks = line.split()
            if toks[0] == 'first':
                self.powerup_first = parse_int(toks[1])
                continue
            slot, name, w, fh, frames, col = int(toks[0]), toks[1], int(toks[2]), int(toks[3]), int(toks[4]), toks[5]
            self.powerup_slots.append((slot, name, w, fh, frames, col))
        if [s[0] for s in self.powerup_slots] != list(range(22)):
            raise ResError('sprites/powerups.txt: slots 0..21 expected in order')
        self.frame_counts = [s[4] for s in self.powerup_slots]
        rid = self.powerup_first
        for slot, name, w, fh, frames, col in self.powerup_slots:
            if frames:
                self.put(rid, solid_png(w, fh * frames, 0, [parse_colour(col)]), 'image')
                rid += 1

    # -- palettes, bank 12
    def read_palettes(self):
        self.palettes = []
        for n, line in read_lines(self.path('sprites', 'palettes.txt')):
            toks = line.split()
            rid = parse_int(toks[0])
            cols = [parse_colour(c) for c in toks[1:]]
            if len(cols) != THEME_PALETTE_SIZE:
                raise ResError('sprites/palettes.txt:%d: %d colours expected' % (n, THEME_PALETTE_SIZE))
            # the patch covers the PLTE data and the chunk's CRC, so the image stays valid
            self.put(rid, b''.join(bytes(c) for c in cols) + plte_crc(cols), 'palette')
            self.palettes.append((rid, cols))
        ids = [p[0] for p in self.palettes]
        if ids != list(range(ids[0], ids[0] + 28)):
            raise ResError('sprites/palettes.txt: 28 consecutive palette ids expected')
        # themed images: own PLTE = the first palette of their group
        for t, slot, rid in self.theme_images():
            s = self.theme_slots[slot]
            w, fh, col, frames = s[2], s[3], s[4], s[5][t]
            if col == 'clear':
                data = solid_png(w, fh * frames, 0, [(0, 0, 0)], [0])
            else:
                pal = self.palettes[0 if t == 0 else 14][1]
                data = solid_png(w, fh * frames, int(col[1:]), pal)
            if slot != 23:
                self.patched.add(rid)
            self.put(rid, data, 'image')

    # -- other images: "id width height colour"
    def read_images(self):
        for n, line in read_lines(self.path('images.txt')):
            toks = line.split()
            rid, w, h, col = parse_int(toks[0]), int(toks[1]), int(toks[2]), toks[3]
            if col == 'clear':
                data = solid_png(w, h, 0, [(0, 0, 0)], [0])
            else:
                data = solid_png(w, h, 0, [parse_colour(col)])
            self.put(rid, data, 'image')

    # -- HUD bitmap font: glyph sheet image + BitmapFont data
    def read_font(self):
        glyphs = {}
        meta = {}
        lines = read_lines(self.path('font.txt'))
        i = 0
        while i < len(lines):
            n, line = lines[i]
            toks = line.split()
            if toks[0] in ('image', 'data', 'scale', 'line-height', 'spacing', 'offset-y', 'colour',
                           'per-row', 'space-advance', 'glyph-size'):
                meta[toks[0]] = toks[1:]
                i += 1
                continue
            if toks[0] == 'char':
                chars = unescape(toks[1])
                gw, gh = [int(v) for v in meta['glyph-size']]
                rows = [lines[i + 1 + k][1] for k in range(gh)]
                if any(len(r) != gw for r in rows):
                    raise ResError('font.txt:%d: %d rows of %d expected' % (n, gh, gw))
                for ch in chars:
                    glyphs[ch] = rows
                i += 1 + gh
                continue
            if toks[0] == 'same':
                # same <chars> <as-chars>: lower case drawn with the upper-case glyphs
                for a, b in zip(unescape(toks[1]), unescape(toks[2])):
                    glyphs[a] = glyphs[b]
                i += 1
                continue
            raise ResError('font.txt:%d: unknown line' % n)
        scale = int(meta['scale'][0])
        gw, gh = [int(v) for v in meta['glyph-size']]
        per_row = int(meta['per-row'][0])
        shapes = []
        where = {}
        for ch in sorted(glyphs):
            key = tuple(glyphs[ch])
            if key not in where:
                where[key] = len(shapes)
                shapes.append(key)
        cw, ch_ = gw * scale, gh * scale
        sheet_w = cw * per_row
        sheet_h = ch_ * ((len(shapes) + per_row - 1) // per_row)
        pix = [bytearray(sheet_w) for _ in range(sheet_h)]
        for k, shape in enumerate(shapes):
            ox, oy = (k % per_row) * cw, (k // per_row) * ch_
            for y, row in enumerate(shape):
                for x, c in enumerate(row):
                    if c != '.':
                        for dy in range(scale):
                            for dx in range(scale):
                                pix[oy + y * scale + dy][ox + x * scale + dx] = 1
        colour = parse_colour(meta['colour'][0])
        self.put(parse_int(meta['image'][0]),
                 png_indexed(sheet_w, sheet_h, pix, [(0, 0, 0), colour], [0, 255]), 'image')
        offy = int(meta['offset-y'][0])
        data = bytearray(5)
        data += struct.pack('>BbbHH', int(meta['line-height'][0]), int(meta['spacing'][0]), 0,
                            len(glyphs), 1)
        for c in sorted(glyphs):
            k = where[tuple(glyphs[c])]
            data += struct.pack('>Hhhbbbbbb', ord(c), (k % per_row) * cw, (k // per_row) * ch_,
                                cw, ch_, 0, offy, 0, 0)
        data += struct.pack('>Hbb', ord(' '), 0, int(meta['space-advance'][0]))
        self.put(parse_int(meta['data'][0]), bytes(data), 'font data')
        self.font_chars = ''.join(sorted(glyphs)) + ' '

    # -- sounds: "id name" -> silent MIDI
    def read_sounds(self):
        for n, line in read_lines(self.path('sounds.txt')):
            rid, name = line.split(None, 1)
            rid = parse_int(rid)
            if id_type(rid) != T_MIDI:
                raise ResError('sounds.txt:%d: not a MIDI id' % n)
            self.put(rid, silent_midi(name), 'midi')

    # -- int arrays, bank 21: "list <id> = <ids and ranges>"
    def read_lists(self):
        current = None
        order = []
        for n, line in read_lines(self.path('lists.txt')):
            m = re.fullmatch(r'list\s+(\S+)\s*=\s*(.*)', line)
            if m:
                rid = parse_int(m.group(1))
                if id_type(rid) != T_INTS:
                    raise ResError('lists.txt:%d: %d is not an int-array id' % (n, rid))
                if rid in self.lists:
                    raise ResError('lists.txt:%d: list %d twice' % (n, rid))
                current = self.lists[rid] = []
                order.append(rid)
                rest = m.group(2)
            elif current is not None:
                rest = line          # continuation line
            else:
                raise ResError('lists.txt:%d: "list <id> = ids" expected' % n)
            current.extend(parse_id_list(rest.split()))
        for rid in order:
            ids = self.lists[rid]
            if not ids or 0 in ids:
                raise ResError('lists.txt: list %d is empty or holds 0' % rid)
            self.put(rid, int_array(ids), 'int array')

    # -- write
    def write(self, out):
        os.makedirs(out, exist_ok=True)
        loose_names = {'%x' % i for i in self.loose}
        bank_names = {'%x' % b for b in self.banks}
        clash = loose_names & bank_names
        if clash:
            raise ResError('file names used by a bank and a loose resource: %s' % sorted(clash))
        all_idx = {}
        for b, entries in self.banks.items():
            for i in entries:
                if b in [l[1] for l in self.languages]:
                    continue     # language banks share their indexes on purpose
                if i in all_idx:
                    raise ResError('index %d in bank %s and %s: the cache key would clash' % (i, all_idx[i], b))
                all_idx[i] = b
        for i in self.loose:
            if i in all_idx:
                raise ResError('index %d loose and in bank %s' % (i, all_idx[i]))
            all_idx[i] = 'loose'
        lang_idx = set(self.banks[self.languages[0][1]])
        both = lang_idx & set(all_idx)
        if both:
            raise ResError('string indexes also used elsewhere: %s' % sorted(both))
        n = 0
        for b, entries in sorted(self.banks.items()):
            with open(os.path.join(out, '%x' % b), 'wb') as f:
                f.write(bank_file(entries))
            n += 1
        for i, data in sorted(self.loose.items()):
            with open(os.path.join(out, '%x' % i), 'wb') as f:
                f.write(data)
            n += 1
        return n


# ---------------------------------------------------------------- main

def main(argv):
    try:
        if len(argv) == 3:
            n = Res(argv[1]).write(argv[2])
            print('pack_resources: %d files written to %s' % (n, argv[2]))
            return 0
    except ResError as e:
        print('pack_resources: ' + str(e), file=sys.stderr)
        return 1
    print(__doc__, file=sys.stderr)
    return 2


if __name__ == '__main__':
    sys.exit(main(sys.argv))
