/*
 * libDQStageLight: GeneratingGraphics.decodeChar, the outline of one character of a TrueType font
 * as ShapPoint[] pages, read with FreeType.
 * Points are in font units with y up; curves are flattened to lines; the first point of each
 * contour has x - 32768 (x is shifted so that no other point is negative). Every element carries
 * pointsNum (the total), top 0 (the baseline, datum line) and bottom (the ascender, top line).
 * Page p holds points p*500 .. p*500+499. A character without outline gives one start point (0,0).
 */
#include <jni.h>
#include <stdlib.h>
#include <ft2build.h>
#include FT_FREETYPE_H
#include FT_OUTLINE_H

#define PAGE_POINTS 500

typedef struct { short x, y; char start; } Pt;
typedef struct { Pt *p; int n, cap; long lx, ly; double tol; } Pts;

static void add(Pts *s, long x, long y, int start)
{
    if (!start && s->n > 0 && x == s->lx && y == s->ly) return; /* no repeated points */
    if (s->n == s->cap) {
        s->cap = s->cap ? s->cap * 2 : 256;
        s->p = realloc(s->p, s->cap * sizeof(Pt));
    }
    s->p[s->n].x = (short)x; s->p[s->n].y = (short)y; s->p[s->n].start = (char)start;
    s->n++; s->lx = x; s->ly = y;
}

/* segments so that the chord strays at most about tol from the curve: k * dd / n^2 <= tol,
   dd = |x| + |y| of the largest second difference of the control points */
static int steps(Pts *s, double dx, double dy, double k)
{
    int n = 1;
    double dd = (dx < 0 ? -dx : dx) + (dy < 0 ? -dy : dy);
    while (n < 16 && k * dd > s->tol * n * n) n++;
    return n;
}

static long rnd(double v) { return v < 0 ? -(long)(0.5 - v) : (long)(v + 0.5); }

static int move_to(const FT_Vector *to, void *u) { add(u, to->x, to->y, 1); return 0; }
static int line_to(const FT_Vector *to, void *u) { add(u, to->x, to->y, 0); return 0; }

static int conic_to(const FT_Vector *c, const FT_Vector *to, void *u)
{
    Pts *s = u;
    double x0 = s->lx, y0 = s->ly;
    int i, n = steps(s, x0 - 2 * c->x + to->x, y0 - 2 * c->y + to->y, 0.25);
    for (i = 1; i <= n; i++) {
        double t = (double)i / n, a = (1 - t) * (1 - t), b = 2 * t * (1 - t), d = t * t;
        add(s, rnd(a * x0 + b * c->x + d * to->x), rnd(a * y0 + b * c->y + d * to->y), 0);
    }
    return 0;
}

static int cubic_to(const FT_Vector *c1, const FT_Vector *c2, const FT_Vector *to, void *u)
{
    Pts *s = u;
    double x0 = s->lx, y0 = s->ly;
    int i, n1 = steps(s, x0 - 2 * c1->x + c2->x, y0 - 2 * c1->y + c2->y, 0.75);
    int n = steps(s, c1->x - 2 * c2->x + to->x, c1->y - 2 * c2->y + to->y, 0.75);
    if (n1 > n) n = n1;
    for (i = 1; i <= n; i++) {
        double t = (double)i / n, r = 1 - t;
        double a = r * r * r, b = 3 * t * r * r, c = 3 * t * t * r, d = t * t * t;
        add(s, rnd(a * x0 + b * c1->x + c * c2->x + d * to->x),
            rnd(a * y0 + b * c1->y + c * c2->y + d * to->y), 0);
    }
    return 0;
}

JNIEXPORT jobjectArray JNICALL
Java_com_zenledex_hystagelight_BusinessLogicLevel_GeneratingGraphics_decodeChar(
    JNIEnv *env, jclass cls, jshort code, jbyteArray font, jshort page)
{
    static const FT_Outline_Funcs funcs = { move_to, line_to, conic_to, cubic_to, 0, 0 };
    Pts s = { 0 };
    FT_Library lib = 0;
    FT_Face face = 0;
    FT_BBox box;
    long xoff = 0, ascender = 0;
    int err, i, first, count;
    jobjectArray arr = 0;
    jclass pc;
    jmethodID ctor;
    jfieldID fx, fy, ftop, fbottom, fnum;
    jsize len = font ? (*env)->GetArrayLength(env, font) : 0;
    jbyte *buf = font ? (*env)->GetByteArrayElements(env, font, 0) : 0;

    err = !buf || FT_Init_FreeType(&lib) || FT_New_Memory_Face(lib, (const FT_Byte *)buf, len, 0, &face)
        || FT_Load_Char(face, (FT_ULong)(unsigned short)code, FT_LOAD_NO_SCALE)
        || face->glyph->format != FT_GLYPH_FORMAT_OUTLINE;
    if (!err) {
        s.tol = face->units_per_EM / 256.0;
        ascender = face->ascender;
        FT_Outline_Get_CBox(&face->glyph->outline, &box);
        if (box.xMin < 0) xoff = -box.xMin;
        err = FT_Outline_Decompose(&face->glyph->outline, &funcs, &s);
    }
    if (face) FT_Done_Face(face);
    if (lib) FT_Done_FreeType(lib);
    if (buf) (*env)->ReleaseByteArrayElements(env, font, buf, JNI_ABORT);
    if (err) {
        free(s.p);
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"),
                         "font file or character cannot be decoded");
        return 0;
    }
    if (s.n == 0) add(&s, 0, 0, 1);

    first = page * PAGE_POINTS;
    count = s.n - first;
    if (count > PAGE_POINTS) count = PAGE_POINTS;
    if (count < 0) count = 0;
    pc = (*env)->FindClass(env, "com/zenledex/hystagelight/ModelLevel/ShapPoint");
    if (pc) {
        ctor = (*env)->GetMethodID(env, pc, "<init>", "()V");
        fx = (*env)->GetFieldID(env, pc, "x", "S");
        fy = (*env)->GetFieldID(env, pc, "y", "S");
        ftop = (*env)->GetFieldID(env, pc, "top", "I");
        fbottom = (*env)->GetFieldID(env, pc, "bottom", "I");
        fnum = (*env)->GetFieldID(env, pc, "pointsNum", "I");
        arr = (*env)->NewObjectArray(env, count, pc, 0);
    }
    for (i = 0; arr && i < count; i++) {
        Pt *p = &s.p[first + i];
        jobject o = (*env)->NewObject(env, pc, ctor);
        if (!o) { arr = 0; break; }
        (*env)->SetShortField(env, o, fx, (jshort)(p->x + xoff - (p->start ? 32768 : 0)));
        (*env)->SetShortField(env, o, fy, p->y);
        (*env)->SetIntField(env, o, ftop, 0);
        (*env)->SetIntField(env, o, fbottom, (jint)ascender);
        (*env)->SetIntField(env, o, fnum, s.n);
        (*env)->SetObjectArrayElement(env, arr, i, o);
        (*env)->DeleteLocalRef(env, o);
    }
    free(s.p);
    return arr;
}
