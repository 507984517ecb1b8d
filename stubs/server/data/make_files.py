#!/usr/bin/env python3
"""Stand-in backend data: makes the binary files the stub server ships (files/ad.png,
files/esong_1.1.0.apk, files/new_order.wav). They are placeholders made here, not the product's
real ad, APK or sounds. Run from this folder: python3 make_files.py"""
import math
import struct
import wave
import zipfile
import zlib


def png(path, width, height):
    # A vertical blue-to-orange gradient, with a tEXt chunk saying what it is.
    rows = b""
    for y in range(height):
        t = y / (height - 1)
        pixel = bytes((int(30 + 225 * t), int(120 + 40 * t), int(220 - 180 * t)))
        rows += b"\x00" + pixel * width

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)

    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n")
        f.write(chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0)))
        f.write(chunk(b"tEXt", b"Comment\x00Stand-in splash ad image served by stubs/server (made by make_files.py)"))
        f.write(chunk(b"IDAT", zlib.compress(rows, 9)))
        f.write(chunk(b"IEND", b""))


def apk(path):
    # A zip like an APK, holding only a note; not installable.
    with zipfile.ZipFile(path, "w", zipfile.ZIP_DEFLATED) as z:
        z.writestr("README.txt", "Stand-in APK served by stubs/server for the update job (J6). Not installable.\n")
        z.writestr("assets/version.txt", "1.1.0\n")
        z.comment = b"stand-in APK made by stubs/server/data/make_files.py"


def wav(path):
    # 0.3 s of a 880 Hz beep, 8 kHz mono 16-bit.
    rate = 8000
    frames = b"".join(struct.pack("<h", int(8000 * math.sin(2 * math.pi * 880 * i / rate))) for i in range(int(rate * 0.3)))
    with wave.open(path, "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(rate)
        w.writeframes(frames)


png("files/ad.png", 90, 160)
apk("files/esong_1.1.0.apk")
wav("files/new_order.wav")
