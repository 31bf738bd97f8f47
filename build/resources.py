#!/usr/bin/env python3
"""Builds the resource apk that Robolectric loads, with the ids that the committed R.java gives.

Usage: resources.py BASEDIR BUILDDIR FRAMEWORK_RES_APK
Pass 1 finds which resources exist, public.xml pins each of them to R.java's id, pass 2 builds the apk,
and the build fails when any id in the apk differs from R.java. aapt's R.java for the app is not used;
the R classes of the pull-to-refresh library and of cn.smssdk are.
"""
import os, re, shutil, subprocess, sys, zipfile

base, build, framework = sys.argv[1:4]
app_package = "com.tellelin.ttqjh"
manifest = os.path.join(base, "src/main/AndroidManifest.xml")
res = os.path.join(base, "src/main/res")
assets = os.path.join(base, "src/main/assets")
libs = os.path.join(build, "libs")
ptr = os.path.join(libs, "pulltorefresh")
gen = os.path.join(build, "generated-res")
apk = os.path.join(build, "resources.apk")


def unpack(archive, dest, member=None):
    if os.path.exists(archive) and not os.path.exists(dest):
        with zipfile.ZipFile(archive) as z:
            if member:
                os.makedirs(dest)
                with open(os.path.join(dest, os.path.basename(member)), "wb") as f:
                    f.write(z.read(member))
            else:
                z.extractall(dest)


unpack(os.path.join(libs, "pulltorefresh.apklib"), ptr)
unpack(os.path.join(libs, "monitor.aar"), os.path.join(libs, "monitor"), "classes.jar")


def aapt(out_apk, r_dir=None):
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "-M", manifest, "-I", framework,
           "-S", gen, "-S", res, "-S", os.path.join(ptr, "res"), "-F", out_apk]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    if r_dir:
        cmd += ["-m", "-J", r_dir, "--extra-packages", "com.handmark.pulltorefresh.library:cn.smssdk"]
    subprocess.run(cmd, check=True)


def dump(path):
    out = subprocess.run(["aapt", "dump", "resources", path], stdout=subprocess.PIPE, check=True).stdout.decode()
    found = {}
    for m in re.finditer(r"spec resource 0x([0-9a-f]{8}) [^:]+:(\w+)/(\S+):", out):
        found[(m.group(2), m.group(3))] = int(m.group(1), 16)
    return found


def committed_ids():
    text = open(os.path.join(base, "src/main/java/com/tellelin/ttqjh/R.java"), encoding="utf-8").read()
    ids = {}
    for block in re.finditer(r"public static final class (\w+) \{(.*?)\n    \}", text, re.S):
        if block.group(1) == "styleable":
            continue
        for m in re.finditer(r"public static final int (\w+) ?= ?(-?\d+|0x[0-9a-fA-F]+);", block.group(2)):
            ids[(block.group(1), m.group(1))] = int(m.group(2), 0)
    return ids


def write_public(entries):
    values = os.path.join(gen, "values")
    os.makedirs(values, exist_ok=True)
    with open(os.path.join(values, "public.xml"), "w", encoding="utf-8") as f:
        f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
        for (kind, name), value in sorted(entries.items()):
            if kind == "id":
                f.write(f"    <item type=\"id\" name=\"{name}\"/>\n")
            f.write(f"    <public type=\"{kind}\" name=\"{name}\" id=\"0x{value:08x}\"/>\n")
        f.write("</resources>\n")


shutil.rmtree(gen, ignore_errors=True)
write_public({})
committed = committed_ids()
aapt(apk)
present = dump(apk)
write_public({key: value for key, value in committed.items() if key in present})
r_dir = os.path.join(build, "aapt-r")
shutil.rmtree(r_dir, ignore_errors=True)
os.makedirs(r_dir)
aapt(apk, r_dir)
wrong = [f"{k}/{n}: apk 0x{v:08x}, R.java 0x{committed[(k, n)]:08x}"
         for (k, n), v in sorted(dump(apk).items()) if (k, n) in committed and committed[(k, n)] != v]
if wrong:
    sys.exit("resource ids differ from R.java:\n" + "\n".join(wrong))

r_out = os.path.join(build, "generated-sources/r")
shutil.rmtree(r_out, ignore_errors=True)
for package in ("com.handmark.pulltorefresh.library", "cn.smssdk"):
    rel = os.path.join(*package.split("."), "R.java")
    os.makedirs(os.path.dirname(os.path.join(r_out, rel)), exist_ok=True)
    shutil.copy(os.path.join(r_dir, rel), os.path.join(r_out, rel))

config = os.path.join(build, "generated-test-resources/com/android/tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write(f"android_merged_manifest={os.path.abspath(manifest)}\n"
            f"android_resource_apk={os.path.abspath(apk)}\n"
            f"android_custom_package={app_package}\n")
