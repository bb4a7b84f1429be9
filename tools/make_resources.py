#!/usr/bin/env python3
"""Writes the resource files the game reads at the jar's root, in their plainest working form:
flat placeholder images, plain tables and placeholder strings made from their ids.

  /114  the logo (its own file)
  /1    chunk 1: images, font data, level table
  /2    chunk 31 (the "en" locale): the strings
  /3    chunk 3: id lists

Usage: make_resources.py OUTPUT_DIR
"""
import os
import struct
import sys
import zlib


def png(width, height, colors):
    """An 8-bit indexed PNG, PLTE right after IHDR; the image is split into len(colors) equal
    vertical bands, one flat colour each (one band per frame of a strip)."""
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    band = width // len(colors)
    rows = b''.join(b'\0' + bytes(min(x // band, len(colors) - 1) for x in range(width)) for _ in range(height))
    palette = b''.join(struct.pack('>I', c)[1:] for c in colors)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', palette) + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


def chunk_file(entries):
    """Unpacked chunk: u16 header, u16 n, n x {u16 index, s32 offset}, s32 end, then the data."""
    entries = sorted(entries.items())
    head = struct.pack('>HH', 0, len(entries))
    offset = 0
    for index, data in entries:
        head += struct.pack('>Hi', index, offset)
        offset += len(data)
    return head + struct.pack('>i', offset) + b''.join(data for _, data in entries)


def utf(text):
    data = text.encode('utf-8')
    return struct.pack('>H', len(data)) + data


def id_list(ids):
    return struct.pack('>H', len(ids)) + b''.join(struct.pack('>i', i) for i in ids)


def font_data():
    """digitFont draws digits: '0'..'9' as 5x7 cells side by side on a 50x7 sheet."""
    data = struct.pack('>5BBbbHH', 0, 0, 0, 0, 0, 7, 1, 0, 10, 0)
    for digit in range(10):
        data += struct.pack('>Hhhbbbbbb', ord('0') + digit, digit * 5, 0, 5, 7, 0, 0, 0, 0)
    return data


def level_table():
    """4 sets (the rows of the level picker) of 8 levels, then the tail of mode 2."""
    data = struct.pack('>B', 4)
    for row in range(4):
        data += struct.pack('>BB', row, 8)
        for col in range(8):
            number = row * 8 + col
            goals = [(1, 2 + row), (2 + col % 5, 1)]
            weights = [(kind, 60) for kind in range(6)] + [(6 + number % 13, 100), (6 + (number + 5) % 13, 100)]
            presets = [(12, col % 6, 2)] if col % 2 else []
            data += struct.pack('>BiBB', col, 1000 * (number + 1), 2, len(goals))
            data += b''.join(struct.pack('>BB', *goal) for goal in goals)
            data += struct.pack('>B', len(weights)) + b''.join(struct.pack('>Bh', *w) for w in weights)
            data += struct.pack('>B', len(presets)) + b''.join(struct.pack('>BBB', *p) for p in presets)
            data += struct.pack('>HBH', 0, 0, 60)
    energy = [(1, 500, 3, [0, 1, 2]), (2, 1000, 2, [3, 4]), (3, 1500, 2, [5])]
    data += struct.pack('>B', len(energy))
    for tile, bonus, refill, gems in energy:
        data += struct.pack('>BiBB', tile, bonus, refill, len(gems)) + bytes(gems)
    data += struct.pack('>B', 3)
    for choice in range(3):
        curves = [(0, 0, 300, 0, 5000), (3, 400, 100, 0, 8000), (7, 0, 100 * (choice + 1), 2000, 30000),
                  (9 + choice, 0, 200, 1000, 20000)]
        data += struct.pack('>BB', choice, len(curves))
        data += b''.join(struct.pack('>Bhhii', *c) for c in curves)
        data += struct.pack('>B', choice + 1)
    return data


def main(out):
    os.makedirs(out, exist_ok=True)
    grey = 0x808080
    card = [0xFFFFFF]
    images = {
        0x116: png(16, 16, [grey]),
        0x121: png(19, 16, card),
        0x122: png(13 * 7, 7, [0x101010 * (k + 2) for k in range(13)]),
        0x123: png(19, 16, [0xE0E040]),
        0x124: png(4 * 5, 5, [0xC00000, 0x000000, 0xE06000, 0x0000C0]),
        0x125: png(4, 4, [0x404040]),
        0x148: png(52, 10, [0x3060C0]),
        0x149: png(52, 10, [0x60A0F0]),
        0x14A: png(52, 10, [0x203040]),
        0x14B: png(5, 3, [0xFFFFFF]),
        0x14C: png(5, 3, [0xFFFFFF]),
        0x14D: png(4 * 6, 6, [0xFFFFFF] * 4),
        0x14E: png(8, 8, [0x2AC3E0]),
        0x150: png(50, 7, [0xFFFFFF]),
    }
    for kind in range(19):
        images[0x126 + kind] = png(7, 7, [(kind * 0x0D3B61 + 0x402000) & 0xFFFFFF])
    for slot in range(7):
        images[0x139 + slot] = png(14, 10, [0x606060 + slot * 0x101010])
    for k in range(4):
        images[0x140 + k] = png(14, 10, [0x80C080 + k * 0x100010])
        images[0x144 + k] = png(12, 10, [0xC08040 + k * 0x001020])
    base_palette = bytes.fromhex('%06x' % card[0])
    chunk1 = dict(images)
    chunk1[0x117] = base_palette
    chunk1[0x118] = base_palette
    chunk1[0x14F] = font_data()
    chunk1[0x151] = level_table()
    strings = dict((index, utf('T%03X' % index)) for index in range(0x20, 0x10B))
    lists = dict((index, id_list([])) for index in [0x10B, 0x10E, 0x10F, 0x110] + list(range(0x152, 0x15A)))
    lists[0x10C] = id_list([0x02000114])
    files = {'114': png(64, 24, [0xF2B700]), '1': chunk_file(chunk1), '2': chunk_file(strings), '3': chunk_file(lists)}
    for name, data in files.items():
        with open(os.path.join(out, name), 'wb') as f:
            f.write(data)


if __name__ == '__main__':
    main(sys.argv[1])
