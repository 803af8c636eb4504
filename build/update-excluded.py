#!/usr/bin/env python3
"""Recomputes build/excluded.txt: the source files (src/main/java, stubs/) that don't compile yet.

Compiles everything with kotlinc and javac as the build does, leaves out each file that fails and
each file that names a class of a left-out file, and repeats until the rest compiles.
Run from the project's root:  python3 build/update-excluded.py [--no-mvn]
(--no-mvn: target/ already holds a fresh `mvn clean generate-sources` and target/cp.txt).
"""
import glob, os, re, subprocess, sys, shutil

ROOT = os.getcwd()
TARGET = os.path.join(ROOT, 'target')
WORK = os.path.join(TARGET, 'excluded-work')
KOTLIN = '1.9.25'
M2 = os.path.expanduser('~/.m2/repository')


def sh(cmd, **kw):
    print('+', cmd if isinstance(cmd, str) else ' '.join(cmd[:6]), flush=True)
    return subprocess.run(cmd, shell=isinstance(cmd, str), text=True, capture_output=True, **kw)


# Older copies of a class that also stands in a fuller file (README, "Older copies"): always left out, so
# that the fuller copy builds and the files naming the class stay in.
OLDER = {'src/main/java/com/zennezo/ui/TrackingBaseActivity.java',
         'src/main/java/com/zennezo/ui/DeepToolsActivity.java',
         'src/main/java/com/zennezo/ui/fragment/BaseFragment.java',
         'src/main/java/com/zennezo/ui/fragment/ReportLossFragment.java',
         'src/main/java/com/zennezo/content/commands/InsertUserCommand.kt',
         # the exact-alarm dialog's twin (README, "Older twins of what runs"): MainActivityHandler message 9 shows it
         'src/main/java/com/zennezo/ui/fragment/dialogs/ExactAlarmDialogFragment.kt',
         # older part-3 copies nothing creates (README, "Older copies in part 3")
         'src/main/java/com/zennezo/ui/fragment/MyPregnancyFragment.java',
         'src/main/java/com/zennezo/ui/survey/SaveSurveyResultsLoader.java',
         'src/main/java/com/zennezo/content/loaders/LastDiscussionPositionLoader.java',
         'src/main/java/com/zennezo/content/commands/SaveLastDiscussionPositionCommand.java',
         'src/main/java/com/zennezo/net/loaders/CommunityMessageReplyLoader.java',
         # a second copy of app/community/LoggingCommand.kt (README, "Older copy in part 5")
         'src/main/java/app/community/InterceptingCommand.kt',
         # the older survey answers command (README, "Older copy in part 5"): SaveSurveyResultsCommand posts them
         'src/main/java/app/community/SurveyResponsesCommand.java',
         # another version's discover screen with ads (README, "Older copies in part 5"): DiscoverAdapter is this
         # version's; its paging button and load state go with it (PaginationButtonViewHolder, AdapterLoadListener)
         'src/main/java/app/community2/FeedAdsAdapter.java',
         'src/main/java/app/community2/AccountLoaderCallbacks.java',
         'src/main/java/app/community2/ListChangeHandler.java',
         'src/main/java/app/community2/CommunityLoaderCallbacks.java',
         'src/main/java/app/feed/ui/ButtonHolder2.java',
         'src/main/java/com/zennezo/ui/fragment/LoadingState2.java',
         # the older feeding summary page (README, "Older copies in part 4"): the history pager's summary
         # page is FeedingHistoryFragment; its loader and snapshot builder interface go with it
         'src/main/java/com/zennezo/ui/feeding/FeedingHistorySummaryFragment.kt',
         'src/main/java/com/zennezo/ui/feeding/GetFeedingHistorySnapshotLoader.java',
         'src/main/java/com/zennezo/ui/feeding/SnapshotsFactory.java',
         # the older feeding promo screen: nothing creates it; app/dialog/FeedingPromoFragment is the one used
         'src/main/java/com/zennezo/ui/feeding/promo/FeedingPromoFragment.java',
         # the older feeding sync adapter and its service (README, "Older copies in part 4"): the tracker's sync
         # is app/sync2/TrackerSyncAdapter, hosted by content/sync/TrackerSyncService (the manifest's sync service)
         'src/main/java/com/zennezo/content/FeedingSyncAdapter.java',
         'src/main/java/com/zennezo/content/sync/FeedingSyncService.java',
         # the older community sync adapter (README, "Older copy in part 9"): the manifest's sync service hosts app/sync2's
         'src/main/java/com/zennezo/content/CommunitySyncAdapter.java',
         # the older video screens (README, "Pieces of an older video screen"): the older fragment's inner class
         # Video shares its name with a word in the files beside it, which must not be left out with it
         'src/main/java/com/zennezo/ui/VideoActivity.java',
         'src/main/java/com/zennezo/ui/DeepVideoActivity.java',
         'src/main/java/com/zennezo/ui/fragment/VideoPlayerFragment.java',
         'src/main/java/com/zennezo/ui/view/VideoAdLayout.java',
         'src/main/java/com/zennezo/ui/view/CustomMediaController2.java',
         'src/main/java/com/zennezo/ui/video/ExtendedPlayerView.java',
         'src/main/java/com/zennezo/ui/video/VideoProgressPoller.java',
         'src/main/java/com/zennezo/ui/video/state/PlayerStateHandler.java',
         'src/main/java/com/zennezo/ui/video/state/PlayerStateHandlerDefaultImpl.java',
         'src/main/java/com/zennezo/ui/video/state/PlayerStateHandlerNougatImpl.java',
         'src/main/java/com/zennezo/ui/video/subtitles/SubtitlesManager.java',
         # older twins that nothing built names (README, "Older twins of what runs"): the article's screening
         # menu is AddToCalendarHelper, the complete-profile step row is app/adapter2's TextPairHolder
         'src/main/java/com/zennezo/utils/TestScreeningEntryMenuHelper.java',
         'src/main/java/com/zennezo/ui/adapter/viewholder/CompleteProfileStepEntryViewHolder.java'}


def sources():
    out = []
    for top in ('src/main/java', 'stubs'):
        for dp, _, fn in os.walk(os.path.join(ROOT, top)):
            out += [os.path.relpath(os.path.join(dp, f), ROOT) for f in fn if f.endswith(('.java', '.kt'))]
    return sorted(out)


DECL = re.compile(r'^[ \t]*(?:(?:public|private|internal|protected|abstract|final|open|sealed|data|enum|'
                  r'annotation|inline|value|static|strictfp|fun)\s+)*(?:class|interface|object|enum|@interface|'
                  r'typealias)\s+(\w+)', re.M)
TOPFUN = re.compile(r'^(?:(?:public|internal|inline|private|const)\s+)*(?:fun|val|var)\s+(?:<[^>]*>\s*)?'
                    r'(?:[\w.<>?]+\.)?(\w+)', re.M)


def graph(files):
    """For each file: the files whose classes it names (imports, and names of its own package)."""
    info, by_name, by_pkg = {}, {}, {}
    for f in files:
        s = open(os.path.join(ROOT, f), encoding='utf-8', errors='replace').read()
        m = re.search(r'^\s*package\s+([\w.]+)', s, re.M)
        pkg = m.group(1) if m else ''
        # Top-level classes are written at the line's start; an indented one is nested and is named
        # Outer.Inner (as many files declare their own nested RetryClickListener, HistoryActivity, ...).
        names, top = set(), (None if f.endswith('.kt') else os.path.basename(f)[:-5])
        for m in DECL.finditer(s):
            if not s[m.start()].isspace():
                top = m.group(1)
                names.add(top)
            elif top:
                names.add(top + '.' + m.group(1))
        if f.endswith('.kt'):
            names |= set(TOPFUN.findall(s))
        else:
            names.add(os.path.basename(f)[:-5])
        imports = re.findall(r'^\s*import\s+(?:static\s+)?([\w.]+(?:\.\*)?)', s, re.M)
        code = re.sub(r'//[^\n]*|/\*.*?\*/|"(?:\\.|[^"\\\n])*"', ' ', s, flags=re.S)   # comments, strings
        imports += re.findall(r'(?<![\w.])((?:[a-z]\w*\.)+[A-Z]\w*)', code)   # names written in full
        info[f] = (pkg, names, imports, set(re.findall(r'\b[A-Z]\w*\b', code)))
        by_pkg.setdefault(pkg, []).append(f)
        for n in names:
            by_name.setdefault(pkg + '.' + n, set()).add(f)
    uses = {f: {} for f in files}                   # f -> {g: the names of g that f uses}
    for f, (pkg, names, imports, tokens) in info.items():
        for imp in imports:
            if imp.endswith('.*'):
                continue
            parts = imp.split('.')
            for i in range(len(parts), 0, -1):      # pkg.Outer.Inner -> pkg.Outer
                name = '.'.join(parts[:i])
                if name in by_name:
                    for g in by_name[name]:
                        uses[f].setdefault(g, set()).add(name)
                    break
        for g in by_pkg.get(pkg, []):
            if g != f:
                for n in info[g][1] & tokens:
                    uses[f].setdefault(g, set()).add(pkg + '.' + n)
    users = {f: {} for f in files}
    for f, us in uses.items():
        for g, names in us.items():
            users[g][f] = names
    return users, by_name


def close(bad, users, out, keep, by_name):
    """Leaves out the failing files and the files that name their classes, but for the files of keep
    (those that compile in the current list: they don't need what is still out). A name that another file
    still in the build declares too (an older copy of a class) doesn't take its users out."""
    todo = list(bad)
    while todo:
        f = todo.pop()
        if f in out:
            continue
        out.add(f)
        todo += [u for u, names in users[f].items() if u not in out and u not in keep
                 and any(all(d in out for d in by_name[n]) for n in names)]


def kotlinc_cp():
    base = f'{M2}/org/jetbrains/kotlin'
    jars = [f'{base}/kotlin-compiler/{KOTLIN}/kotlin-compiler-{KOTLIN}.jar',
            f'{base}/kotlin-stdlib/{KOTLIN}/kotlin-stdlib-{KOTLIN}.jar',
            f'{base}/kotlin-script-runtime/{KOTLIN}/kotlin-script-runtime-{KOTLIN}.jar',
            f'{base}/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar']
    jars += glob.glob(f'{M2}/org/jetbrains/intellij/deps/trove4j/*/trove4j-*.jar')[:1]
    jars += glob.glob(f'{M2}/org/jetbrains/annotations/13.0/annotations-13.0.jar')
    jars += glob.glob(f'{M2}/org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.5.0/*.jar')[:1]
    return ':'.join(jars)


def main():
    if '--no-mvn' not in sys.argv:
        r = sh('mvn -B -q clean generate-sources dependency:build-classpath -Dmdep.outputFile=target/cp.txt '
               '-Dmdep.includeScope=compile')
        if r.returncode:
            sys.exit(r.stdout + r.stderr)
    libcp = open(os.path.join(TARGET, 'cp.txt')).read().strip() + ':' + os.path.join(TARGET, 'classes')
    rdir = os.path.join(TARGET, 'generated-sources', 'r')
    rfiles = glob.glob(rdir + '/**/*.java', recursive=True)
    files = sources()
    users, by_name = graph(files)
    out = set(OLDER)
    listed = os.path.join(ROOT, 'build', 'excluded.txt')
    excluded = set(open(listed).read().split()) if os.path.exists(listed) else set(files)
    keep = set(files) - excluded
    kcp = kotlinc_cp()
    while True:
        live = [f for f in files if f not in out]
        kt = [f for f in live if f.endswith('.kt')]
        kdir = os.path.join(WORK, 'kotlin')
        shutil.rmtree(WORK, ignore_errors=True)
        os.makedirs(kdir)
        if kt:
            with open(os.path.join(WORK, 'kargs'), 'w') as a:
                a.write('\n'.join([os.path.join(ROOT, f) for f in live] + rfiles))
            r = sh(['java', '-Xmx10g', '-Xss8m', '-cp', kcp, 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler',
                    '-d', kdir, '-cp', libcp, '-jvm-target', '17', '-no-stdlib', '-no-reflect', '-nowarn',
                    '-Xskip-metadata-version-check', '-Xsuppress-version-warnings',
                    '-Xnullability-annotations=@android.annotation:warn', '@' + os.path.join(WORK, 'kargs')])
            bad = {os.path.relpath(os.path.join(ROOT, p), ROOT)
                   for p in re.findall(r'^(?:e: (?:file://)?)?([^:\s]+\.kt):\d+:\d+:? (?:error:)?', r.stderr + r.stdout, re.M)}
            bad &= set(live)
            log = r.stderr + r.stdout
            open(os.path.join(TARGET, 'kotlinc.log'), 'w').write(log)
            if r.returncode and not bad:
                # a backend crash (a Kotlin class over a Java class that doesn't compile): blame its file
                m = re.search(r'File being compiled: (?:file://)?(\S+\.kt)', log)
                crash = log[log.find('Exception while generating code for'):]
                names = re.findall(r'(?:declared in|returnType:)\s*([\w.]+)', crash)
                cands = [os.path.relpath(m.group(1), ROOT)] if m else []
                cands += [f for n in names for f in sorted(by_name.get(n, ())) if f.endswith('.kt')]
                bad = set([f for f in cands if f in live][:1])
            print(f'kotlin: {len(kt)} files, {len(bad)} failing', flush=True)
            if r.returncode and not bad:
                sys.exit('kotlinc failed without a file to blame: see target/kotlinc.log')
            if bad:
                close(bad, users, out, keep, by_name)
                continue
        java = [os.path.join(ROOT, f) for f in live if f.endswith('.java')]
        jdir = os.path.join(WORK, 'java')
        os.makedirs(jdir)
        with open(os.path.join(WORK, 'jargs'), 'w') as a:
            a.write('\n'.join(java + rfiles))
        r = sh(['javac', '-J-Xmx10g', '-J-Xss8m', '-d', jdir, '-cp', libcp + ':' + kdir, '-proc:none', '-nowarn',
                '-encoding', 'UTF-8', '--release', '17', '-Xmaxerrs', '1000000', '-XDshould-stop.ifError=FLOW',
                '@' + os.path.join(WORK, 'jargs')])
        bad = {os.path.relpath(p, ROOT) for p in re.findall(r'^(/[^:\n]+\.java):\d+: error', r.stderr, re.M)}
        bad &= set(live)
        print(f'java: {len(java)} files, {len(bad)} failing', flush=True)
        if r.returncode and not bad:
            sys.exit('javac failed without a file to blame:\n' + r.stderr[-5000:])
        if not bad:
            break
        close(bad, users, out, keep, by_name)
    with open(os.path.join(ROOT, 'build', 'excluded.txt'), 'w') as w:
        w.write(''.join(f + '\n' for f in sorted(out)))
    print(f'{len(out)} of {len(files)} files left out; {len(files) - len(out)} compile')


main()
