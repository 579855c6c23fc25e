#!/usr/bin/env python3
"""Developer tool: compiles (mvn -o compile) and moves every file that reports an error onto
build/kept-out.txt, until the build passes. With --errors FILE it keeps the last error list there.
Usage: python3 build/shrink.py [--max N] [--errors FILE]"""
import os, re, subprocess, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
listfile = os.path.join(root, "build", "kept-out.txt")
args = sys.argv[1:]
maxi = int(args[args.index("--max") + 1]) if "--max" in args else 30
errfile = args[args.index("--errors") + 1] if "--errors" in args else None
pat = re.compile(r"^(?:\[ERROR\]|\[WARNING\]\s+\[javac\]|\s*\[javac\]) (?:file://)?(/\S+?\.(?:kt|java))(?::\[?\d+)")

for i in range(maxi):
    p = subprocess.run(["mvn", "-o", "-B", "compile"], cwd=root, capture_output=True, text=True)
    out = p.stdout + p.stderr
    if errfile:
        open(errfile, "w").write(out)
    bad = set()
    for line in out.splitlines():
        m = pat.match(line)
        if m:
            path = os.path.relpath(m.group(1), root)
            if path.startswith("src/main/java/"):
                bad.add(path)
    if p.returncode == 0:
        print(f"round {i}: build passes")
        break
    if not bad:
        print(out[-3000:])
        sys.exit(f"round {i}: build fails with no file to keep out")
    with open(listfile, "a") as f:
        for b in sorted(bad):
            f.write(b + "\n")
    print(f"round {i}: kept out {len(bad)} more files", flush=True)
