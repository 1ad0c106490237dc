#!/usr/bin/env python3
"""Android part of the Maven build (generate-sources phase).

1. Unpacks the AARs that maven-dependency-plugin copied to target/aars/{main,test}: their classes.jar and
   libs/*.jar go into target/classes (test-only AARs into target/test-classes).
2. Runs Debian's aapt over src/main/res and the AARs' res/: R.java for the app and every library package
   (target/generated-sources/r) and target/resources.ap_, which Robolectric loads.
"""
import os, re, shutil, subprocess, zipfile

TARGET = 'target'
# AARs whose classes are used but whose resources aapt v1 can't take (material: only its AppBarLayout class is needed)
CLASSES_ONLY = ('material-',)
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def unpack_jar(data, into):
    with zipfile.ZipFile(data) as jar:
        for entry in jar.namelist():
            if not entry.endswith('/'):
                jar.extract(entry, into)


def unpack_aars():
    """Returns [(res folder, package)] of the AARs that carry resources."""
    main = sorted(os.listdir(os.path.join(TARGET, 'aars/main')))
    test = [a for a in sorted(os.listdir(os.path.join(TARGET, 'aars/test'))) if a not in main]
    stamp = os.path.join(TARGET, 'aars/unpacked.txt')
    done = open(stamp).read().split('\n') if os.path.exists(stamp) else []
    wanted = ['main/' + a for a in main] + ['test/' + a for a in test]
    fresh = done != wanted
    resources = []
    for entry in wanted:
        kind, name = entry.split('/')
        exploded = os.path.join(TARGET, 'aars/exploded', name[:-4])
        if fresh or not os.path.isdir(exploded):
            shutil.rmtree(exploded, ignore_errors=True)
            with zipfile.ZipFile(os.path.join(TARGET, 'aars', kind, name)) as aar:
                aar.extractall(exploded)
            classes = os.path.join(TARGET, 'classes' if kind == 'main' else 'test-classes')
            jars = [os.path.join(exploded, 'classes.jar')]
            libs = os.path.join(exploded, 'libs')
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
            for jar in jars:
                if os.path.exists(jar):
                    unpack_jar(jar, classes)
            fix_values(os.path.join(exploded, 'res'))
        res = os.path.join(exploded, 'res')
        if kind == 'main' and os.path.isdir(res) and os.listdir(res) and not name.startswith(CLASSES_ONLY):
            manifest = open(os.path.join(exploded, 'AndroidManifest.xml'), encoding='utf-8').read()
            resources.append((res, re.search(r'package="([^"]+)"', manifest).group(1)))
    with open(stamp, 'w') as f:
        f.write('\n'.join(wanted))
    return resources


def fix_values(res):
    """aapt v1 does not know aapt2's <id name="x"/> in values files."""
    if not os.path.isdir(res):
        return
    for folder in os.listdir(res):
        if not folder.startswith('values'):
            continue
        for name in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, name)
            text = open(path, encoding='utf-8').read()
            fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            if fixed != text:
                open(path, 'w', encoding='utf-8').write(fixed)


def run_aapt(resources):
    gen = os.path.join(TARGET, 'generated-sources/r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '--min-sdk-version', '21', '-M', 'src/main/AndroidManifest.xml', '-I', FRAMEWORK,
           '-J', gen, '-F', os.path.join(TARGET, 'resources.ap_'), '-S', 'src/main/res']
    if os.path.isdir('src/main/assets'):
        cmd += ['-A', 'src/main/assets']
    for res, _ in resources:
        cmd += ['-S', res]
    packages = sorted({package for _, package in resources})
    if packages:
        cmd += ['--extra-packages', ':'.join(packages)]
    subprocess.run(cmd, check=True)


def main():
    os.chdir(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
    run_aapt(unpack_aars())


if __name__ == '__main__':
    main()
