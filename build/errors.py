#!/usr/bin/env python3
"""The to-do list in detail: compiles every source file (excluded ones too) once and writes each file's
errors to target/errors/, one file per part (the parts of ../shared/notes/parts.txt), with a count per file.

Kotlin: all .kt files, reading the Java sources (older copies left out). Java: all .java files (older copies left out), against the
classes of the last `mvn compile` (target/classes) and Java stubs of every Kotlin class made by kapt (which
writes declarations even where bodies don't compile; a copy of the sources with `data class` as `class`,
since kapt stops at a data class whose property type is unresolved), so a Java file's errors are its own.
Run from the project's root after `mvn compile`:  python3 build/errors.py
"""
import collections, os, re, shutil, subprocess, types

ux = types.ModuleType('ux')  # the build's own helpers, from update-excluded.py
exec(compile(open(os.path.join('build', 'update-excluded.py')).read().split('\nmain()')[0],
             'update-excluded.py', 'exec'), ux.__dict__)
ROOT, TARGET = ux.ROOT, ux.TARGET
OUT = os.path.join(TARGET, 'errors')


def main():
    if not os.path.exists(os.path.join(TARGET, 'cp.txt')):
        subprocess.run('mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt '
                       '-Dmdep.includeScope=compile', shell=True, check=True)
    libcp = open(os.path.join(TARGET, 'cp.txt')).read().strip() + ':' + os.path.join(TARGET, 'classes')
    rfiles = [os.path.join(dp, f) for dp, _, fn in os.walk(os.path.join(TARGET, 'generated-sources', 'r'))
              for f in fn if f.endswith('.java')]
    files = ux.sources()
    os.makedirs(OUT, exist_ok=True)
    errors = collections.defaultdict(list)
    args = os.path.join(OUT, 'kargs')
    with open(args, 'w') as a:
        a.write('\n'.join([os.path.join(ROOT, f) for f in files if f not in ux.OLDER] + rfiles))
    r = ux.sh(['java', '-Xmx10g', '-Xss8m', '-cp', ux.kotlinc_cp(), 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler',
               '-d', os.path.join(OUT, 'kotlin'), '-cp', libcp, '-jvm-target', '17', '-no-stdlib', '-no-reflect',
               '-nowarn', '-Xskip-metadata-version-check', '-Xsuppress-version-warnings',
               '-Xnullability-annotations=@android.annotation:warn', '@' + args])
    for m in re.finditer(r'^(?:e: (?:file://)?)?(\S+\.kt):(\d+):\d+:? (?:error: )?(.*)$', r.stderr + r.stdout, re.M):
        errors[os.path.relpath(os.path.join(ROOT, m.group(1)), ROOT)].append(m.group(2) + ': ' + m.group(3))
    stubs = kapt_stubs(files, libcp, rfiles)
    with open(args, 'w') as a:
        a.write('\n'.join([os.path.join(ROOT, f) for f in files if f.endswith('.java') and f not in ux.OLDER]
                          + rfiles + stubs))
    r = ux.sh(['javac', '-J-Xmx10g', '-J-Xss8m', '-d', os.path.join(OUT, 'java'), '-cp', libcp, '-proc:none',
               '-nowarn', '-encoding', 'UTF-8', '--release', '17', '-Xmaxerrs', '1000000',
               '-XDshould-stop.ifError=FLOW', '@' + args])
    for m in re.finditer(r'^(/[^:\n]+\.java):(\d+): error: (.*)$((?:\n(?!/).*){0,3})', r.stderr, re.M):
        sym = re.search(r'symbol:\s+(.*)', m.group(4))      # what "cannot find symbol" didn't find
        errors[os.path.relpath(m.group(1), ROOT)].append(m.group(2) + ': ' + m.group(3) + (' ' + sym.group(1) if sym else ''))
    part = {}
    for line in open(os.path.join(ROOT, '..', 'shared', 'notes', 'parts.txt')):
        if not line.startswith('#'):
            p, f = line.split(None, 1)
            part[f.strip()] = p
    by_part = collections.defaultdict(list)
    for f in files:
        if errors.get(f):
            by_part[part.get(f, 'new')].append(f)
    with open(os.path.join(OUT, 'summary.txt'), 'w') as s:
        for p in sorted(by_part, key=lambda x: (len(x), x)):
            n = sum(len(errors[f]) for f in by_part[p])
            s.write(f'part {p}: {len(by_part[p])} files with errors, {n} errors\n')
            with open(os.path.join(OUT, f'part-{p}.txt'), 'w') as w:
                for f in sorted(by_part[p], key=lambda f: -len(errors[f])):
                    w.write(f'## {f} ({len(errors[f])})\n')
                    w.writelines(f'  {e}\n' for e in errors[f][:40])
    print(open(os.path.join(OUT, 'summary.txt')).read())


def kapt_stubs(files, libcp, rfiles):
    """Java stubs of all Kotlin classes (kapt's stub mode), for the Java run."""
    work = os.path.join(OUT, 'kapt')
    shutil.rmtree(work, ignore_errors=True)
    args = []
    for f in files:
        if f.endswith('.kt'):
            copy = os.path.join(work, 'kt', f)
            os.makedirs(os.path.dirname(copy), exist_ok=True)
            with open(os.path.join(ROOT, f)) as src, open(copy, 'w') as dst:
                dst.write(re.sub(r'\bdata class\b', 'class', src.read()))
            args.append(copy)
        else:
            args.append(os.path.join(ROOT, f))
    with open(os.path.join(work, 'args'), 'w') as a:
        a.write('\n'.join(args + rfiles))
    jar = (f'{ux.M2}/org/jetbrains/kotlin/kotlin-annotation-processing-compiler/{ux.KOTLIN}/'
           f'kotlin-annotation-processing-compiler-{ux.KOTLIN}.jar')
    if not os.path.exists(jar):
        subprocess.run(f'mvn -B -q dependency:get -Dartifact=org.jetbrains.kotlin:'
                       f'kotlin-annotation-processing-compiler:{ux.KOTLIN}', shell=True, check=True)
    opt = []
    for k, v in (('aptMode', 'stubs'), ('sources', 'gen'), ('classes', 'classes'), ('stubs', 'stubs'),
                 ('correctErrorTypes', 'true'), ('apclasspath', jar)):
        opt += ['-P', f'plugin:org.jetbrains.kotlin.kapt3:{k}=' + (v if k in ('aptMode', 'correctErrorTypes', 'apclasspath')
                                                                  else os.path.join(work, v))]
    ux.sh(['java', '-Xmx10g', '-Xss8m', '-cp', ux.kotlinc_cp(), 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler',
           '-d', os.path.join(work, 'out'), '-cp', libcp, '-jvm-target', '17', '-no-stdlib', '-no-reflect', '-nowarn',
           '-Xskip-metadata-version-check', '-Xsuppress-version-warnings', '-Xplugin=' + jar] + opt
          + ['@' + os.path.join(work, 'args')])
    return [os.path.join(dp, f) for dp, _, fn in os.walk(os.path.join(work, 'stubs')) for f in fn if f.endswith('.java')]


main()
