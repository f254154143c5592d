#!/usr/bin/env python3
"""The Android part of the Maven build (run by exec-maven-plugin in generate-sources, from the project root).

1. Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go to target/classes,
   their res/ is rewritten for Debian's aapt1 into target/aar-res.
2. Runs aapt over src/main/res and the libraries' res: R.java (inner classes not final) and target/resources.ap_;
   each library package gets an R whose inner classes extend the app's.
3. Gathers the sources into target/src-main: src/main/java, stubs/ and the R classes.
4. Writes Robolectric's test_config.properties and unpacks its AARs into target/test-classes.
"""
import os, re, shutil, subprocess, zipfile, glob

ROOT = os.getcwd()
T = os.path.join(ROOT, 'target')
APP_PACKAGE = 'ru.FoodSoul.KrasnodarNet'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
ASSETS = os.path.join(ROOT, 'src/main/assets')


def unpack_test_aars():
    """Robolectric's own AAR dependencies: their classes go to target/test-classes."""
    for aar in sorted(glob.glob(os.path.join(T, 'test-aars', '*.aar'))):
        with zipfile.ZipFile(aar) as z, zipfile.ZipFile(z.open('classes.jar')) as jar:
            jar.extractall(os.path.join(T, 'test-classes'))


def unpack_aars():
    """Returns [(package, res dir)] of the libraries."""
    libs = []
    for aar in sorted(glob.glob(os.path.join(T, 'aars', '*.aar'))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(T, 'aar-x', name)
        if not os.path.isdir(out):
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            jars = [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar'))
            for jar in jars:
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        for n in z.namelist():
                            if not n.startswith('META-INF/') and not n.endswith('/'):
                                z.extract(n, os.path.join(T, 'classes'))
            rewrite_res(os.path.join(out, 'res'))
        manifest = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        res = os.path.join(out, 'res')
        libs.append((package, res if os.path.isdir(res) and os.listdir(res) else None))
    return libs


def rewrite_res(res):
    """aapt1 rejects some aapt2-only syntax: rewrite it in place."""
    if not os.path.isdir(res):
        return
    macros = {}
    for f in glob.glob(os.path.join(res, 'values*', '*.xml')):
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()):
            macros[m.group(1)] = m.group(2).strip()
    for f in glob.glob(os.path.join(res, '*', '*.xml')):
        s = open(f, encoding='utf-8').read()
        o = s
        s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
        s = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', s)
        s = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', s)
        s = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', s)
        s = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', s)
        s = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', s)
        s = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), s)
        if '/layout' in f:
            s = re.sub(r'"@id/', '"@+id/', s)
        if s != o:
            open(f, 'w', encoding='utf-8').write(s)


def compat_apk():
    """android:lStar (API 31) is missing from Debian's API 29 framework-res.apk."""
    d = os.path.join(T, 'compat')
    apk = os.path.join(d, 'compat.apk')
    if os.path.exists(apk):
        return apk
    os.makedirs(os.path.join(d, 'res', 'values'), exist_ok=True)
    open(os.path.join(d, 'AndroidManifest.xml'), 'w').write(
        '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    open(os.path.join(d, 'res', 'values', 'values.xml'), 'w').write(
        '<resources>\n<attr name="lStar" format="float"/>\n'
        '<public type="attr" name="lStar" id="0x01010647"/>\n</resources>\n')
    subprocess.run(['aapt', 'package', '-f', '-x', '-M', os.path.join(d, 'AndroidManifest.xml'),
                    '-S', os.path.join(d, 'res'), '-I', FRAMEWORK, '-F', apk], check=True)
    return apk


def run_aapt(libs):
    rdir = os.path.join(T, 'generated-sources', 'r')
    shutil.rmtree(rdir, ignore_errors=True)
    os.makedirs(rdir)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--max-res-version', '29',
           '-M', MANIFEST, '-S', os.path.join(ROOT, 'src/main/res')]
    for _, res in libs:
        if res:
            cmd += ['-S', res]
    if os.path.isdir(ASSETS):
        cmd += ['-A', ASSETS]
    cmd += ['-I', compat_apk(), '-I', FRAMEWORK, '-J', rdir, '-F', os.path.join(T, 'resources.ap_')]
    subprocess.run(cmd, check=True)
    rfile = os.path.join(rdir, *APP_PACKAGE.split('.'), 'R.java')
    r = open(rfile, encoding='utf-8').read()
    r = r.replace('public static final class', 'public static class')
    open(rfile, 'w', encoding='utf-8').write(r)
    inner = re.findall(r'public static class (\w+) ', r)
    for package in sorted({p for p, _ in libs} - {APP_PACKAGE}):
        body = ''.join(f'    public static final class {c} extends {APP_PACKAGE}.R.{c} {{}}\n' for c in inner)
        path = os.path.join(rdir, *package.split('.'), 'R.java')
        os.makedirs(os.path.dirname(path), exist_ok=True)
        open(path, 'w').write(f'package {package};\n\npublic final class R {{\n{body}}}\n')
    return rdir


def gather_sources(rdir):
    out = os.path.join(T, 'src-main')
    shutil.rmtree(out, ignore_errors=True)
    src = os.path.join(ROOT, 'src/main/java')
    for base in (src, os.path.join(ROOT, 'stubs'), rdir):
        for dirpath, _, files in os.walk(base):
            for f in files:
                if not f.endswith(('.kt', '.java')):
                    continue
                rel = os.path.relpath(os.path.join(dirpath, f), base)
                dest = os.path.join(out, rel)
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                shutil.copy2(os.path.join(dirpath, f), dest)


def test_config():
    d = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, 'test_config.properties'), 'w').write(
        f'android_resource_apk={os.path.join(T, "resources.ap_")}\n'
        f'android_merged_manifest={MANIFEST}\n'
        f'android_merged_assets={ASSETS}\n'
        f'android_custom_package={APP_PACKAGE}\n')


if __name__ == '__main__':
    os.makedirs(os.path.join(T, 'classes'), exist_ok=True)
    libs = unpack_aars()
    gather_sources(run_aapt(libs))
    test_config()
    unpack_test_aars()
