#!/usr/bin/env python3
"""Builds the sample guide's archives from poi_db.sql, in the form MtripDataHandlerHelper unpacks.

  python3 src/main/sql/make_guide_assets.py [SKU SCHEMA OUT_DIR]
writes OUT_DIR/poi_db_SKU_SCHEMA (a zip holding the SQLite file of that name) and
OUT_DIR/pictures (a zip of one plain placeholder PNG per picture row of the guide, named as the
app stores a downloaded picture: without its extension).
SKU and SCHEMA default to the values of R.string.guide_product_sku and R.string.schemaVervion
in src/main/res/values/strings.xml, OUT_DIR to src/main/assets/data.
"""
import os, re, sqlite3, struct, sys, tempfile, zipfile, zlib

def png(rgb, size=64):
    # one solid colour square
    raw = b''.join(b'\x00' + bytes(rgb) * size for _ in range(size))
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))

def main(sku, schema, out):
    os.makedirs(out, exist_ok=True)
    name = 'poi_db_%s_%s' % (sku, schema)
    here = os.path.dirname(os.path.abspath(__file__))
    with tempfile.TemporaryDirectory() as tmp:
        db = os.path.join(tmp, name)
        con = sqlite3.connect(db)
        con.executescript(open(os.path.join(here, 'poi_db.sql'), encoding='utf-8').read())
        con.execute('UPDATE ZGUIDE SET ZSKU=?', (sku,))
        con.execute('UPDATE ZCITY SET ZPRODUCTSKU=?', (sku,))
        con.commit()
        # placeholder pictures, coloured by the place's subject
        colours = {r[0]: r[1] for r in con.execute('SELECT Z_PK, ZA_MAINCOLOR FROM ZSUBJECT')}
        pictures = con.execute('SELECT ZPICTURE.ZIMAGEFILENAME, ZATTRACTION.ZSUBJECT FROM ZPICTURE '
                               'JOIN ZATTRACTION ON ZPICTURE.ZATTRACTION=ZATTRACTION.Z_PK').fetchall()
        con.close()
        with zipfile.ZipFile(os.path.join(out, name), 'w', zipfile.ZIP_DEFLATED) as z:
            z.write(db, name)
    with zipfile.ZipFile(os.path.join(out, 'pictures'), 'w', zipfile.ZIP_STORED) as z:
        for file_name, subject in pictures:
            c = colours.get(subject, '#808080').lstrip('#')
            # stored under the local name that the app reads, without the extension
            local = file_name[:file_name.rindex('.')] if file_name.rfind('.') > 0 else file_name
            z.writestr(local, png((int(c[0:2], 16), int(c[2:4], 16), int(c[4:6], 16))))

def string_value(res, name):
    m = re.search(r'<string name="%s">([^<]*)</string>' % name, open(res, encoding='utf-8').read())
    return m.group(1)

if __name__ == '__main__':
    if len(sys.argv) > 3:
        main(*sys.argv[1:4])
    else:
        main_dir = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
        res = os.path.join(main_dir, 'res', 'values', 'strings.xml')
        main(string_value(res, 'guide_product_sku'), string_value(res, 'schemaVervion'), os.path.join(main_dir, 'assets', 'data'))
