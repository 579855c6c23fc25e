#!/usr/bin/env python3
"""git merge driver for build/kept-out.txt (see .gitattributes): a file stays out only while both
sides keep it out, and a file that either side newly put out stays out.
Set up once per clone: git config merge.keptout.driver 'python3 build/merge-kept-out.py %O %A %B'"""
import sys

def read(p):
    lines = open(p, encoding="utf-8").read().splitlines()
    head = [l for l in lines if l.startswith("#")]
    return head, {l.strip() for l in lines if l.strip() and not l.startswith("#")}

_, base = read(sys.argv[1])
head, ours = read(sys.argv[2])
_, theirs = read(sys.argv[3])
merged = (ours & theirs) | (ours - base) | (theirs - base)
with open(sys.argv[2], "w", encoding="utf-8") as f:
    f.write("\n".join(head + sorted(merged)) + "\n")
