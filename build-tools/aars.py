#!/usr/bin/env python3
"""Build step: unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}.

Each AAR's jars (classes.jar, libs/*.jar) go into target/classes (target/test-classes for test-only AARs), so kotlinc,
javac and surefire see them; module-info.class is dropped. The rest of the AAR (res/, R.txt, manifest) is unpacked
under target/aar/unpacked/<name> for res.py. Run from the project root.
"""
import io, os, shutil, zipfile

T = "target"


def unpack_jar(data, dest):
    with zipfile.ZipFile(io.BytesIO(data)) as z:
        for n in z.namelist():
            if not n.endswith("/") and not n.endswith("module-info.class"):
                z.extract(n, dest)


def main():
    main_aars = sorted(os.listdir(f"{T}/aar/main"))
    test_aars = sorted(set(os.listdir(f"{T}/aar/test")) - set(main_aars))
    stamp = f"{T}/aar/unpacked/.done"
    key = "\n".join(main_aars + ["--"] + test_aars)
    if os.path.exists(stamp) and open(stamp).read() == key and os.path.isdir(f"{T}/classes/androidx"):
        return
    shutil.rmtree(f"{T}/aar/unpacked", ignore_errors=True)
    for names, folder, dest in ((main_aars, "main", f"{T}/classes"), (test_aars, "test", f"{T}/test-classes")):
        for name in names:
            out = f"{T}/aar/unpacked/{folder}/{name[:-4]}"
            with zipfile.ZipFile(f"{T}/aar/{folder}/{name}") as aar:
                for n in aar.namelist():
                    if n.endswith(".jar"):
                        unpack_jar(aar.read(n), dest)
                    elif not n.endswith("/"):
                        aar.extract(n, out)
    open(stamp, "w").write(key)
    print(f"aars.py: unpacked {len(main_aars)} main and {len(test_aars)} test AARs")


main()
