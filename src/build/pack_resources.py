#!/usr/bin/env python3
"""Pack the MIDlet's resources from the text sources in src/main/res.

    python3 src/build/pack_resources.py src/main/res target/classes
        writes the binary files Engine.java's loader reads, at the jar root:
        a bank as "/" + hex(bank), a loose resource as "/" + hex(index).
    python3 src/build/pack_resources.py --java src/main/res
        prints the Java literals of the data tables that must agree with
        the pack (frameTable2, frameCounts, frameTable, paletteData, the
        selectLanguage strings, sineTable, levelBounds).
    python3 src/build/pack_resources.py --check target/classes src/main/java [src/main/res]
        reads every id literal of the Java sources, every id the pack's int
        arrays name and every id the code computes from a base, and finds
        each in the packed files the way Engine.java does.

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

PIN = 0x40000000
BANKED = 0x20000000
T_STRING = 0x01000000
T_IMAGE = 0x02000000
T_PALETTE = 0x04000000
T_INTS = 0x05000000
T_MIDI = 0x0B000000
LANG_BANK = 31
PLTE_OFFSET = 41            # createSpriteWithPatch writes the palette here
THEME_PALETTE_SIZE = 16     # colours of every palette-patched sprite


def make_id(typ, bank, index, pinned=False, banked=True):
    return (PIN if pinned else 0) | (BANKED if banked else 0) | typ | (bank << 16) | index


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


# ---------------------------------------------------------------- Java literals

def java_string(s):
    out = ''
    for i, c in enumerate(s):
        o = ord(c)
        if c == '"' or c == '\\':
            out += '\\' + c
        elif 32 <= o < 127:
            out += c
        else:
            out += '\\%03o' % o if o < 256 else '\\u%04x' % o
    return '"' + out + '"'


def sine_table():
    import math
    vals = [min(255, int(math.floor(256 * math.sin(math.radians(d)) + 0.5))) for d in range(90)]
    return [v - 256 if v > 127 else v for v in vals]


LEVEL_BOUNDS = [(0, 0), (0, 10000), (0, 20000), (0, 40000), (1, 25000), (1, 50000)]


def java_tables(res):
    out = []
    codes = ''.join(c + '\0' for c, _, _ in res.languages)
    banks = ''.join(chr(b >> 16) + chr(b & 0xFFFF) for _, b, _ in res.languages)
    index = ''.join(chr(i >> 16) + chr(i & 0xFFFF) for i in range(len(res.languages)))
    out.append('// selectLanguage(String lang): the three emptied literals, in this order')
    out.append('//   while ((end = CODES.indexOf(0, start)) != -1 && !CODES.substring(start, end).equals(lang))')
    out.append('//   setBarIndex(readPackedInt(BANKS, index)); result = readPackedInt(INDEXES, index);')
    out.append('CODES   = ' + java_string(codes))
    out.append('BANKS   = ' + java_string(banks) + '   // banks ' + ', '.join(
        '%s=%d' % (c, b) for c, b, _ in res.languages))
    out.append('INDEXES = ' + java_string(index))
    out.append('')
    out.append('sineTable = new byte[]{' + ', '.join(str(v) for v in sine_table()) + '};')
    out.append('')
    out.append('levelBounds = new int[][]{' + ', '.join('{%d, %d}' % b for b in LEVEL_BOUNDS) + '};')
    out.append('')
    out.append('frameTable2 = new byte[][]{')
    for t in range(6):
        row = res.frame_table2[t]
        out.append('   {' + ', '.join(str(v) for v in row) + '}' + (',' if t < 5 else '') +
                   '   // theme %d: %d images' % (t, sum(1 for v in row if v)))
    out.append('};')
    out.append('')
    out.append('frameCounts = new byte[]{' + ', '.join(str(v) for v in res.frame_counts) + '};')
    out.append('')
    rows = []
    for t in range(6):
        tint = res.theme_info[t]['tint']
        if tint is None:
            rows.append('{{-1, -1, -1}, {-1, -1, -1}}')
        else:
            rows.append('{{%d, %d, %d}, {%d, %d, %d}}' % (tint[0] + tint[1]))
    out.append('frameTable = new short[][][]{' + ', '.join(rows) + '};')
    out.append('')
    cols = []
    for t in range(6):
        cols.extend(res.theme_info[t]['background'])
    out.append('paletteData = new byte[]{' + ', '.join(str(v - 256 if v > 127 else v) for v in cols) + '};')
    out.append('')
    out.append('routeMasks = new int[]{' + ', '.join(str(res.theme_info[t]['first']) for t in range(6)) + '};')
    return '\n'.join(out)


# ---------------------------------------------------------------- self-check

class Loader:
    """Reads the packed directory the way Engine.java does."""

    def __init__(self, out, lang_bank):
        self.out = out
        self.lang_bank = lang_bank
        self.cache = {}

    def file(self, index):
        p = os.path.join(self.out, '%x' % index)
        if not os.path.isfile(p):
            raise ResError('no file /%x' % index)
        with open(p, 'rb') as f:
            return f.read()

    def load_chunked(self, ids, index):
        """Engine.loadChunkedEntries: load ids[index..] while they are in this bank."""
        start = index
        bank = id_bank(ids[index])
        if bank == LANG_BANK:
            bank = self.lang_bank
        data = self.file(bank)
        pos = 0

        def u16():
            nonlocal pos
            pos += 2
            return struct.unpack_from('>H', data, pos - 2)[0]

        def s32():
            nonlocal pos
            pos += 4
            return struct.unpack_from('>i', data, pos - 4)[0]
        header = u16()
        consecutive = header & 0x8000
        count = u16()
        base = u16() if consecutive else 0
        chunk_ids, sizes = [], []
        for i in range(count):
            chunk_ids.append(base + i if consecutive else u16())
            sizes.append(s32())
        sizes.append(s32())
        skip = 0
        for i in range(count):
            if index >= len(ids):
                break
            size = sizes[i + 1] - sizes[i]
            if size < 0:
                raise ResError('bank %d: offsets go down' % bank)
            if chunk_ids[i] == id_index(ids[index]):
                pos += skip
                skip = 0
                if id_type(ids[index]) == T_STRING:
                    n = struct.unpack_from('>H', data, pos)[0]
                    if n + 2 != size:
                        raise ResError('bank %d index %d: string block of %d bytes holds %d'
                                       % (bank, chunk_ids[i], size, n + 2))
                    val = data[pos + 2:pos + 2 + n].decode('utf-8', 'surrogatepass')
                    pos += 2 + n
                else:
                    val = data[pos:pos + size]
                    if len(val) != size:
                        raise ResError('bank %d: block past the end' % bank)
                    pos += size
                self.cache[id_index(ids[index])] = val
                index += 1
            else:
                skip += size
        if index == start:
            raise ResError('id %d (bank %d index %d) not in bank file /%x'
                           % (ids[index], id_bank(ids[index]), id_index(ids[index]), bank))
        return index

    def preload(self, ids):
        """Engine.preloadEntries after sortAndDedupe(mask 0xFF7FFF)."""
        ids = sorted(set(ids), key=lambda v: v & 0xFF7FFF)
        i = 0
        while i < len(ids):
            if ids[i] & BANKED:
                i = self.load_chunked(ids, i)
            else:
                self.cache[id_index(ids[i])] = self.file(id_index(ids[i]))
                i += 1

    def get(self, rid):
        if id_index(rid) not in self.cache:
            self.preload([rid])
        return self.cache[id_index(rid)]

    def int_array(self, rid):
        raw = self.get(rid)
        n = struct.unpack_from('>H', raw, 0)[0]
        if len(raw) != 2 + 4 * n:
            raise ResError('int array %d: %d bytes for %d values' % (rid, len(raw), n))
        return list(struct.unpack_from('>%di' % n, raw, 2))


def png_info(data):
    if data[:8] != b'\x89PNG\r\n\x1a\n':
        raise ResError('not a PNG')
    pos = 8
    chunks = []
    while pos < len(data):
        n, = struct.unpack_from('>I', data, pos)
        kind = data[pos + 4:pos + 8]
        body = data[pos + 8:pos + 8 + n]
        crc, = struct.unpack_from('>I', data, pos + 8 + n)
        if zlib.crc32(kind + body) & 0xFFFFFFFF != crc:
            raise ResError('PNG chunk %r: bad CRC' % kind)
        chunks.append((kind, body, pos))
        pos += 12 + n
    if chunks[0][0] != b'IHDR' or chunks[-1][0] != b'IEND':
        raise ResError('PNG chunk order')
    w, h, depth, ctype = struct.unpack_from('>IIBB', chunks[0][1])
    raw = zlib.decompress(b''.join(c[1] for c in chunks if c[0] == b'IDAT'))
    stride = {3: w, 2: 3 * w, 6: 4 * w, 0: w}[ctype] * depth // 8
    if len(raw) != h * (1 + stride):
        raise ResError('PNG pixel data size')
    plte = [c for c in chunks if c[0] == b'PLTE']
    return {'w': w, 'h': h, 'ctype': ctype,
            'plte_at': plte[0][2] + 8 if plte else None,
            'plte_len': len(plte[0][1]) if plte else 0}


ID_LITERAL = re.compile(r'(?<![\w.])(\d{8,10})(?![\w.])')
KNOWN_TYPES = {T_STRING, T_IMAGE, T_PALETTE, T_INTS, T_MIDI, 0x06000000, 0x0A000000}


def source_ids(java_dir):
    """Id literals of the sources, as resource-ids.txt lists them."""
    found = {}
    for name in sorted(os.listdir(java_dir)):
        if not name.endswith('.java'):
            continue
        with open(os.path.join(java_dir, name), encoding='utf-8', errors='replace') as f:
            for n, line in enumerate(f, 1):
                code = line.split('//')[0]
                for m in ID_LITERAL.finditer(code):
                    v = int(m.group(1))
                    if v >= 2 ** 31 or id_type(v) not in KNOWN_TYPES:
                        continue
                    if v in (2000000000, 2000000001, 2000000003):
                        continue
                    if id_bank(v) == 0 and (v & BANKED or id_index(v) == 0):
                        continue     # a type constant, not an id
                    found.setdefault(v, '%s:%d' % (name, n))
    return found


def check(out, java_dir, res_dir):
    errors = []
    res = Res(res_dir) if res_dir else None
    langs = res.languages if res else [(None, 14, None)]
    src = source_ids(java_dir)
    computed = {}
    if res:
        for t, slot, rid in res.theme_images():
            computed[rid] = 'theme %d slot %d' % (t, slot)
        rid = res.powerup_first
        for s in res.powerup_slots:
            if s[4]:
                computed[rid] = 'mode-1 sprite slot %d' % s[0]
                rid += 1
        for k in range(28):
            computed[1678509149 + k] = 'palette %d' % k
        for lev in range(23):
            for f in range(15):
                computed[553713696 + lev * 15 + f] = 'classic level %d field %d' % (lev, f)
        for lev in range(19):
            for f in range(23):
                computed[553845137 + lev * 23 + f] = 'power-up level %d field %d' % (lev, f)
        for f in range(6):
            for b in range(4):
                computed[1627521401 + f * 4 + b] = 'classic band %d field %d' % (b, f)
            for b in range(23):
                computed[1627652934 + f * 23 + b] = 'power-up band %d field %d' % (b, f)
    checked = 0
    seen_index = {}
    for code, bank, _ in langs:
        ld = Loader(out, bank)
        lists = {}
        todo = dict(src)
        todo.update(computed)
        # int arrays: every id they name, nested lists one level deep and flat
        for rid in [r for r in todo if id_type(r) == T_INTS]:
            try:
                vals = ld.int_array(rid)
            except (ResError, struct.error) as e:
                errors.append('%s: list %d (%s): %s' % (code, rid, todo[rid], e))
                continue
            lists[rid] = vals
            for v in vals:
                if v == 0:
                    errors.append('list %d holds 0' % rid)
                if id_type(v) == T_INTS:
                    inner = ld.int_array(v)
                    for w in inner:
                        if id_type(w) == T_INTS or w == 0:
                            errors.append('list %d: nested list %d holds %d' % (rid, v, w))
                        todo.setdefault(w, 'in list %d' % v)
                todo.setdefault(v, 'in list %d' % rid)
        # preload each list as flushPending would (sorted, one pass per bank)
        for rid, vals in lists.items():
            flat = []
            for v in vals:
                flat.extend(ld.int_array(v) if id_type(v) == T_INTS else [v])
            try:
                Loader(out, bank).preload(flat)
            except ResError as e:
                errors.append('%s: preloading list %d: %s' % (code, rid, e))
        for rid, where in sorted(todo.items()):
            try:
                val = ld.get(rid)
            except (ResError, struct.error) as e:
                errors.append('%s: id %d (%s): %s' % (code, rid, where, e))
                continue
            checked += 1
            t = id_type(rid)
            if bank == langs[0][1]:
                key = id_index(rid)
                if key in seen_index and seen_index[key] != rid:
                    errors.append('ids %d and %d share the cache key %d' % (seen_index[key], rid, key))
                seen_index[key] = rid
            try:
                if t == T_STRING:
                    if not isinstance(val, str) or not val:
                        raise ResError('empty string')
                    if id_bank(rid) in (1, 2, 3, 4):
                        int(val)
                elif t == T_IMAGE and rid != 1645020297:
                    info = png_info(val)
                    if res and rid in res.patched and (info['plte_at'] != PLTE_OFFSET or
                                                       info['plte_len'] != 3 * THEME_PALETTE_SIZE):
                        raise ResError('palette-patched image without a %d-colour PLTE at %d'
                                       % (THEME_PALETTE_SIZE, PLTE_OFFSET))
                elif t == T_PALETTE:
                    if len(val) != 3 * THEME_PALETTE_SIZE + 4:
                        raise ResError('palette of %d bytes' % len(val))
                elif t == T_MIDI:
                    if val[:4] != b'MThd':
                        raise ResError('not a MIDI file')
            except (ResError, ValueError, zlib.error) as e:
                errors.append('%s: id %d (%s): %s' % (code, rid, where, e))
        if res:
            # themed images against the frame table: height = frames x frame height
            for t, slot, rid in res.theme_images():
                info = png_info(ld.get(rid))
                frames = res.frame_table2[t][slot]
                if info['h'] % frames:
                    errors.append('theme %d slot %d: height %d not a multiple of %d frames'
                                  % (t, slot, info['h'], frames))
            # palette patch on a themed image gives a valid PNG
            img = bytearray(ld.get(res.theme_info[2]['first']))
            patch = ld.get(1678509149 + 20)
            img[PLTE_OFFSET:PLTE_OFFSET + len(patch)] = patch
            png_info(bytes(img))
        # the language's strings fit the checks the menus make
        if res and code:
            s = res.strings[code]
            for group in ([1629422776, 1629422744, 1629422804, 1629422805, 1629422745, 1629422747,
                           1629422746, 1629422748, 1629422768, 1629422749],
                          list(range(1629422788, 1629422794)),
                          [1629422750, 1629422743, 1629422746, 1629422747, 1629422751]):
                texts = [s[i] for i in group]
                if len(set(texts)) != len(texts):
                    errors.append('%s: menu items compared by text are not distinct: %s' % (code, texts))
            for rid, text in s.items():
                if '%U' in text and rid not in (1629422753, 1629422779, 1629422781):
                    errors.append('%s: %d has %%U that nothing fills' % (code, rid))
    # the Java tables, where they are filled, agree with the pack
    if res:
        errors.extend(check_java_tables(java_dir, res))
    return checked, errors


def check_java_tables(java_dir, res):
    errors = []
    path = os.path.join(java_dir, 'GameMenu.java')
    if not os.path.isfile(path):
        return errors
    text = open(path, encoding='utf-8').read()

    def literal(name):
        m = re.search(r'\b%s\s*=\s*new\s+\w+(?:\[\])+\s*\{(.*?)\};' % name, text, re.S)
        return m.group(1) if m else None
    ft2 = literal('frameTable2')
    if ft2 and ft2.strip():
        rows = [[int(v) for v in r.split(',')] for r in re.findall(r'\{([^{}]*)\}', ft2)]
        if rows != res.frame_table2:
            errors.append('GameMenu.java frameTable2 differs from sprites/themes.txt')
    fc = literal('frameCounts')
    if fc and fc.strip():
        if [int(v) for v in fc.split(',')] != res.frame_counts:
            errors.append('GameMenu.java frameCounts differs from sprites/powerups.txt')
    rm = literal('routeMasks')
    if rm and rm.strip():
        if [int(v) for v in rm.split(',')] != [res.theme_info[t]['first'] for t in range(6)]:
            errors.append('GameMenu.java routeMasks differs from sprites/themes.txt')
    m = re.search(r'cachedX\s*=\s*new\s+short\[(\d+)\]', text)
    if m and int(m.group(1)) < len(res.frame_counts):
        errors.append('GameMenu.java: cachedSprites/cachedX/cachedY are [%s]; setType2(..., 21) needs [%d]'
                      % (m.group(1), len(res.frame_counts)))
    return errors


# ---------------------------------------------------------------- main

def main(argv):
    try:
        if len(argv) == 3 and argv[1] == '--java':
            print(java_tables(Res(argv[2])))
            return 0
        if len(argv) in (4, 5) and argv[1] == '--check':
            checked, errors = check(argv[2], argv[3], argv[4] if len(argv) == 5 else None)
            for e in errors:
                print('FAIL ' + e)
            print('%d ids resolved, %d problems' % (checked, len(errors)))
            return 1 if errors else 0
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
