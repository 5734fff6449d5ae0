#!/usr/bin/env python3
# Writes the JAD beside the MIDlet jar: the template's attributes plus MIDlet-Jar-URL and MIDlet-Jar-Size.
# usage: jad.py TEMPLATE.jad JAR OUT.jad ["Name: value;Name: value"]  (extra attributes override the template's)
import os, sys
template, jar, out = sys.argv[1:4]
lines = [l.rstrip('\n') for l in open(template, encoding='utf-8') if l.strip()]
extra = [a.strip() for arg in sys.argv[4:] for a in arg.split(';') if ':' in a]
keys = set(a.split(':', 1)[0] for a in extra)
lines = [l for l in lines if l.split(':', 1)[0] not in keys] + extra
lines += ['MIDlet-Jar-URL: ' + os.path.basename(jar), 'MIDlet-Jar-Size: %d' % os.path.getsize(jar)]
open(out, 'w', encoding='utf-8').write('\n'.join(lines) + '\n')
