#!/usr/bin/env python3
"""Build step: compiles src/main/res and the libraries' res with aapt v1 into target/resources.apk (the apk Robolectric
loads, see src/test/resources/com/android/tools/test_config.properties), writes the libraries' R classes to
target/generated-sources/aapt, gives the app's resources the ids of the committed R.java (arsc_ids.py), and fails when
the code names a resource that R.java or res/ lacks. Run from the project root after aars.py.
"""
import glob, os, re, shutil, subprocess, sys

sys.dont_write_bytecode = True
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import arsc_ids

PACKAGE = "online.talravex.app"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
R_JAVA = "src/main/java/online/talravex/app/R.java"
T = "target"
GEN = f"{T}/generated-sources/aapt"


def fail(msg):
    sys.exit(f"\nres.py: {msg}\n")


def fix_library_values(text, framework_attrs):
    """aapt v1 rejects <id name="x"/>, and attrs newer than Android 10 (android:lStar): those become private attrs
    of the same R.styleable field name, and style items setting them are dropped."""
    text = re.sub(r'<id name="([^"]+)"\s*(/>|>\s*</id>)', r'<item type="id" name="\1"/>', text)
    new = lambda m: m.group(1) not in framework_attrs
    text = re.sub(r'<attr name="android:(\w+)"\s*/>',
                  lambda m: f'<attr name="android_{m.group(1)}" format="reference|float|color|dimension|integer|boolean|string"/>'
                  if new(m) else m.group(0), text)
    return re.sub(r'<item name="android:(\w+)"[^>]*>[^<]*</item>', lambda m: "" if new(m) else m.group(0), text)


def app_resources():
    """{(type, name)} defined by src/main/res."""
    found = set()
    for path in glob.glob("src/main/res/*/*"):
        folder = os.path.basename(os.path.dirname(path)).split("-")[0]
        text = open(path, encoding="utf-8", errors="replace").read() if path.endswith(".xml") else ""
        if folder == "values":
            for tag, typ, name in re.findall(r'<(\w[\w-]*)(?: type="(\w+)")? name="(\w+)"', text):
                if tag not in ("item", "enum", "flag") or typ:
                    found.add((typ or {"string-array": "array", "integer-array": "array", "declare-styleable": "styleable"}.get(tag, tag), name))
        else:
            found.add((folder, os.path.basename(path).split(".")[0]))
        found |= {("id", n) for n in re.findall(r'"@\+id/(\w+)"', text)}
    return found


def main():
    if not shutil.which("aapt") or not os.path.exists(FRAMEWORK):
        fail("aapt and android-framework-res are missing; install them: sudo apt-get install aapt android-framework-res")
    dump = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True, check=True).stdout
    framework_attrs = set(re.findall(r" android:attr/(\w+):", dump))
    shutil.rmtree(GEN, ignore_errors=True)
    shutil.rmtree(f"{T}/aar/res", ignore_errors=True)
    res_dirs, packages = [], []
    for lib in sorted(glob.glob(f"{T}/aar/unpacked/*/*")):
        if os.path.isdir(f"{lib}/res") and os.listdir(f"{lib}/res"):
            dest = f"{T}/aar/res/{os.path.basename(lib)}"
            shutil.copytree(f"{lib}/res", dest)
            for values in glob.glob(f"{dest}/values*/*.xml"):
                text = open(values, encoding="utf-8").read()
                open(values, "w", encoding="utf-8").write(fix_library_values(text, framework_attrs))
            res_dirs += ["-S", dest]
        if os.path.exists(f"{lib}/R.txt") and os.path.getsize(f"{lib}/R.txt"):
            packages.append(re.search(r'package="([^"]+)"', open(f"{lib}/AndroidManifest.xml").read()).group(1))
    os.makedirs(GEN)
    shutil.copy("src/main/AndroidManifest.xml", f"{T}/AndroidManifest.xml")
    apk = f"{T}/resources.apk"
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "--non-constant-id", "-M", f"{T}/AndroidManifest.xml",
           "-I", FRAMEWORK, "-F", apk, "-m", "-J", GEN, "-S", "src/main/res", *res_dirs,
           "--extra-packages", ":".join(sorted(set(packages)))]
    run = subprocess.run(cmd, capture_output=True, text=True)
    if run.returncode:
        fail("aapt failed:\n" + run.stdout + run.stderr)
    arsc_ids.main(apk, R_JAVA, GEN, PACKAGE)
    # every R.<type>.<name> the code uses must be in R.java and in res/
    r_ids, defined, missing = arsc_ids.read_r_java(R_JAVA), app_resources(), set()
    for path in glob.glob("src/main/java/**/*.*", recursive=True) + glob.glob("stubs/**/*.*", recursive=True):
        if path.endswith((".kt", ".java")) and not path.endswith("/R.java"):
            for typ, name in re.findall(r"(?<![\w.])R\.(\w+)\.(\w+)", open(path, encoding="utf-8").read()):
                if name not in r_ids.get(typ, {}):
                    missing.add(f"R.{typ}.{name} (used in {path}) is not in R.java")
                elif (typ, name) not in defined:
                    missing.add(f"R.{typ}.{name} (used in {path}) is not in src/main/res")
    if missing:
        fail("resources missing:\n  " + "\n  ".join(sorted(missing)))
    extra = sorted(f"{t}.{n}" for t, n in defined if t != "styleable" and n not in r_ids.get(t, {}))
    if extra:
        fail("src/main/res defines resources that R.java lacks (add them to R.java with a free id):\n  " + "\n  ".join(extra))


main()
