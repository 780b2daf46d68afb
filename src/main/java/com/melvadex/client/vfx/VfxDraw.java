/*
 * Static helpers that build camera-facing and world-aligned effect geometry: flat and vertical
 * rings, billboards, ground quads, polyline ribbons, beams, arcs, rim-lit spheres, fans and lanes.
 * Each primitive takes a vertex consumer from ctx.buffer(type) and subtracts ctx.cam from world
 * positions so vertices are camera-relative. Each then writes vertices through vtx with ctx.pose,
 * four per quad. beam and verticalBeam only build small point arrays and hand them to ribbon.
 * Colour-channel, colour-blend and easing helpers on plain floats support callers. No state is
 * kept between calls.
 */
package com.melvadex.client.vfx;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * 가변 폭 quad 리본(빔), 링, 벽, 빌보드, 호, 구 등의 VFX 기하체를 만든다.
 * 모든 좌표는 카메라 기준 상대값.
 */
public final class VfxDraw {

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private VfxDraw() {}

    /**
     * r, g and b read one byte of a packed 0xRRGGBB int and scale it to 0..1, e.g. 0x336699 gives
     * r=0.2, g=0.4, b=0.6; any bits above the low 24 are ignored.
     */
    public static float r(int rgb) {
        return ((rgb >> 16) & 0xFF) / 255f;
    }

    public static float g(int rgb) {
        return ((rgb >> 8) & 0xFF) / 255f;
    }

    public static float b(int rgb) {
        return (rgb & 0xFF) / 255f;
    }

    /**
     * Blends each channel separately and truncates toward zero, so lerpColor(0.5, 0xFF0000,
     * 0x000000) gives 127 red, i.e. 0x7F0000. The result never carries a high alpha byte.
     */
    public static int lerpColor(float t, int from, int to) {
        int r = (int) Mth.m_14179_(t, (from >> 16) & 0xFF, (to >> 16) & 0xFF);
        int g = (int) Mth.m_14179_(t, (from >> 8) & 0xFF, (to >> 8) & 0xFF);
        int b = (int) Mth.m_14179_(t, from & 0xFF, to & 0xFF);
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Pulls a colour toward white by t, e.g. whiten(0x000000, 0.5) gives 0x7F7F7F; t=0 leaves it
     * unchanged.
     */
    public static int whiten(int rgb, float t) {
        return lerpColor(t, rgb, 0xFFFFFF);
    }

    /**
     * Writes one textured vertex transformed by m; alpha is clamped to 0..1 but the colour comes
     * straight from the packed int.
     */
    static void vtx(VertexConsumer vc, Matrix4f m, float x, float y, float z,
                    int rgb, float a, float u, float v) {
        vc.m_252986_(m, x, y, z).m_85950_(r(rgb), g(rgb), b(rgb), Mth.m_14036_(a, 0f, 1f))
                .m_7421_(u, v).m_5752_();
    }

    /**
     * Same as vtx but writes no UV, for render types whose vertex format has no texture
     * coordinate.
     */
    static void vtxFlat(VertexConsumer vc, Matrix4f m, float x, float y, float z, int rgb, float a) {
        vc.m_252986_(m, x, y, z).m_85950_(r(rgb), g(rgb), b(rgb), Mth.m_14036_(a, 0f, 1f)).m_5752_();
    }

    /**
     * 월드 평면에 놓인 평면 링(도넛) 스트립. 폭: rIn(안쪽) → rOut(바깥). center 기준.
     */
    public static void ring(VfxContext ctx, RenderType type, Vec3 center,
                            float rIn, float rOut, int seg, float uRepeat, float uOffset,
                            int colorIn, float alphaIn, int colorOut, float alphaOut) {
        VertexConsumer vc = ctx.buffer(type);
        Matrix4f m = ctx.pose;
        // World position minus camera position gives the camera-relative centre that pose expects.
        float cx = (float) (center.f_82479_ - ctx.cam.f_82479_);
        float cy = (float) (center.f_82480_ - ctx.cam.f_82480_);
        float cz = (float) (center.f_82481_ - ctx.cam.f_82481_);
        // A seg of zero or less draws nothing; each step emits one quad spanning the angle from
        // i/seg to (i+1)/seg of a full turn.
        for (int i = 0; i < seg; i++) {
            float a0 = 6.2831855f * i / seg;
            float a1 = 6.2831855f * (i + 1) / seg;
            float c0 = Mth.m_14089_(a0), s0 = Mth.m_14031_(a0);
            float c1 = Mth.m_14089_(a1), s1 = Mth.m_14031_(a1);
            // U runs from uOffset to uOffset+uRepeat once around the ring, so uRepeat=4 tiles the
            // texture four times.
            float u0 = uOffset + uRepeat * i / seg;
            float u1 = uOffset + uRepeat * (i + 1) / seg;
            // All ring vertices share the centre height cy, so the ring is horizontal. The inner
            // edge gets V=0 and colorIn, the outer edge V=1 and colorOut.
            vtx(vc, m, cx + c0 * rIn, cy, cz + s0 * rIn, colorIn, alphaIn, u0, 0f);
            vtx(vc, m, cx + c0 * rOut, cy, cz + s0 * rOut, colorOut, alphaOut, u0, 1f);
            vtx(vc, m, cx + c1 * rOut, cy, cz + s1 * rOut, colorOut, alphaOut, u1, 1f);
            vtx(vc, m, cx + c1 * rIn, cy, cz + s1 * rIn, colorIn, alphaIn, u1, 0f);
        }
    }

    /**
     * 원형 수직 "벽" 스트립: base 에서 radius 반경, 높이 height. V 가 높이를 따라 진행.
     */
    public static void wall(VfxContext ctx, RenderType type, Vec3 base,
                            float radius, float height, int seg, float uRepeat,
                            float vStart, float vRepeat,
                            int colorBottom, float alphaBottom, int colorTop, float alphaTop) {
        VertexConsumer vc = ctx.buffer(type);
        Matrix4f m = ctx.pose;
        float cx = (float) (base.f_82479_ - ctx.cam.f_82479_);
        float cy = (float) (base.f_82480_ - ctx.cam.f_82480_);
        float cz = (float) (base.f_82481_ - ctx.cam.f_82481_);
        // Same angular stepping as ring, but each quad stands upright from cy to cy+height at a
        // fixed radius.
        for (int i = 0; i < seg; i++) {
            float a0 = 6.2831855f * i / seg;
            float a1 = 6.2831855f * (i + 1) / seg;
            float x0 = Mth.m_14089_(a0) * radius, z0 = Mth.m_14031_(a0) * radius;
            float x1 = Mth.m_14089_(a1) * radius, z1 = Mth.m_14031_(a1) * radius;
            // Unlike ring there is no U offset: U always starts at 0 and ends at uRepeat around
            // the circle.
            float u0 = uRepeat * i / seg;
            float u1 = uRepeat * (i + 1) / seg;
            // Bottom vertices get vStart and the bottom colour, top vertices vStart+vRepeat and
            // the top colour, so animating vStart scrolls the texture vertically.
            vtx(vc, m, cx + x0, cy, cz + z0, colorBottom, alphaBottom, u0, vStart);
            vtx(vc, m, cx + x0, cy + height, cz + z0, colorTop, alphaTop, u0, vStart + vRepeat);
            vtx(vc, m, cx + x1, cy + height, cz + z1, colorTop, alphaTop, u1, vStart + vRepeat);
            vtx(vc, m, cx + x1, cy, cz + z1, colorBottom, alphaBottom, u1, vStart);
        }
    }

    /**
     * 카메라를 항상 바라보는(빌보드) quad.
     * size 는 반폭. rotation 은 화면 평면에서 quad 를 회전한다(라디안).
     */
    public static void billboard(VfxContext ctx, RenderType type, Vec3 pos,
                                 float size, float rotation, int rgb, float a) {
        VertexConsumer vc = ctx.buffer(type);
        Matrix4f m = ctx.pose;
        float px = (float) (pos.f_82479_ - ctx.cam.f_82479_);
        float py = (float) (pos.f_82480_ - ctx.cam.f_82480_);
        float pz = (float) (pos.f_82481_ - ctx.cam.f_82481_);
        float cos = Mth.m_14089_(rotation);
        float sin = Mth.m_14031_(rotation);
        // Fresh unit-square corners per call, because each vector is overwritten in place below.
        Vector3f[] v = {
                new Vector3f(-1, -1, 0), new Vector3f(-1, 1, 0),
                new Vector3f(1, 1, 0), new Vector3f(1, -1, 0)
        };
        // Texture coordinates paired with the corners above, so corner (-1,-1) samples (1,1) and
        // (1,1) samples (0,0).
        float[][] uv = {{1, 1}, {1, 0}, {0, 0}, {0, 1}};
        for (int i = 0; i < 4; i++) {
            Vector3f c = v[i];
            // Rotates the corner in the quad's own plane by rotation before scaling; size is a
            // half-width, so the quad is 2*size across.
            float rx = c.x * cos - c.y * sin;
            float ry = c.x * sin + c.y * cos;
            c.set(rx * size, ry * size, 0);
            // Turns the flat screen-plane corner into world orientation using the camera's
            // rotation, which keeps the quad facing the viewer.
            ctx.cameraRotation.transform(c);
            vtx(vc, m, px + c.x, py + c.y, pz + c.z, rgb, a, uv[i][0], uv[i][1]);
        }
    }

    /** 월드 평면(X-Z)의 quad, 중심과 반크기, yaw 로 회전. */
    public static void groundQuad(VfxContext ctx, RenderType type, Vec3 center,
                                  float halfSize, float yaw, int rgb, float a) {
        VertexConsumer vc = ctx.buffer(type);
        Matrix4f m = ctx.pose;
        float cx = (float) (center.f_82479_ - ctx.cam.f_82479_);
        float cy = (float) (center.f_82480_ - ctx.cam.f_82480_);
        float cz = (float) (center.f_82481_ - ctx.cam.f_82481_);
        // cos and sin are premultiplied by halfSize. Each corner (±1,±1) rotated by yaw becomes
        // (x*cos - z*sin, x*sin + z*cos); for (-1,-1) that is (-cos+sin, -sin-cos).
        float cos = Mth.m_14089_(yaw) * halfSize;
        float sin = Mth.m_14031_(yaw) * halfSize;
        // yaw 로 회전한 평면 quad.
        vtx(vc, m, cx + (-cos + sin), cy, cz + (-sin - cos), rgb, a, 0, 0);
        vtx(vc, m, cx + (-cos - sin), cy, cz + (-sin + cos), rgb, a, 0, 1);
        vtx(vc, m, cx + (cos - sin), cy, cz + (sin + cos), rgb, a, 1, 1);
        vtx(vc, m, cx + (cos + sin), cy, cz + (sin - cos), rgb, a, 1, 0);
    }

    /**
     * 월드 폴리라인을 따라 카메라를 향하는 리본.
     * points: 월드 좌표 n개. widths: 각 지점의 전체 폭. alphas: 그라디언트.
     * uScalePerBlock: 블록당 UV(끝에서 끝까지 이어짐). 호출자가 uOffset 을 애니메이션할 수 있다.
     */
    public static void ribbon(VfxContext ctx, RenderType type, Vec3[] points, int n,
                              float[] widths, float[] alphas, int[] colors,
                              float uOffset, float uScalePerBlock) {
        // A ribbon needs at least one segment. points, widths, alphas and colors must each hold at
        // least n entries.
        if (n < 2) return;
        VertexConsumer vc = ctx.buffer(type);
        Matrix4f m = ctx.pose;
        Vector3f[] L = new Vector3f[n];
        Vector3f[] Rr = new Vector3f[n];
        float[] us = new float[n];
        float t = uOffset;
        for (int i = 0; i < n; i++) {
            Vec3 p = points[i];
            // Central difference for inner points, one-sided at the two ends, gives the local
            // direction of travel.
            Vec3 prev = points[Math.max(0, i - 1)];
            Vec3 next = points[Math.min(n - 1, i + 1)];
            Vector3f dir = new Vector3f((float) (next.f_82479_ - prev.f_82479_),
                    (float) (next.f_82480_ - prev.f_82480_),
                    (float) (next.f_82481_ - prev.f_82481_));
            // Coincident neighbours give a zero direction, so straight up is used instead of
            // normalizing a zero vector.
            if (dir.lengthSquared() < 1e-8f) dir.set(0, 1, 0);
            dir.normalize();
            Vector3f rel = new Vector3f((float) (p.f_82479_ - ctx.cam.f_82479_),
                    (float) (p.f_82480_ - ctx.cam.f_82480_),
                    (float) (p.f_82481_ - ctx.cam.f_82481_));
            // cross(dir, rel) 은 진행 방향과 시선 모두에 수직이므로 리본이 카메라를 향한다.
            Vector3f side = new Vector3f(dir).cross(rel);
            // When the line points straight at the camera the cross product vanishes, so the X
            // axis is used as the side.
            if (side.lengthSquared() < 1e-8f) side.set(1, 0, 0);
            // Half the width goes each way, so widths[i] is the full ribbon width at that point.
            side.normalize().mul(widths[i] * 0.5f);
            L[i] = new Vector3f(rel).add(side);
            Rr[i] = new Vector3f(rel).sub(side);
            // U grows by world distance times uScalePerBlock. With uOffset 0.25, scale 0.5 and
            // points 3 blocks apart, us is 0.25 then 1.75, so texture scale stays constant however
            // the points are spaced.
            if (i > 0) t += (float) points[i].m_82554_(points[i - 1]) * uScalePerBlock;
            us[i] = t;
        }
        // Each consecutive pair of points becomes one quad. The L side gets V=0 and the Rr side
        // V=1, with colour and alpha taken per point.
        for (int i = 0; i < n - 1; i++) {
            vtx(vc, m, L[i].x, L[i].y, L[i].z, colors[i], alphas[i], us[i], 0f);
            vtx(vc, m, Rr[i].x, Rr[i].y, Rr[i].z, colors[i], alphas[i], us[i], 1f);
            vtx(vc, m, Rr[i + 1].x, Rr[i + 1].y, Rr[i + 1].z, colors[i + 1], alphas[i + 1], us[i + 1], 1f);
            vtx(vc, m, L[i + 1].x, L[i + 1].y, L[i + 1].z, colors[i + 1], alphas[i + 1], us[i + 1], 0f);
        }
    }

    /**
     * 두 월드 지점 사이를 잇는 단순 두 점 리본 호출(빔).
     */
    public static void beam(VfxContext ctx, RenderType type, Vec3 a, Vec3 b,
                            float width, int rgb, float alpha, float uOffset, float uScalePerBlock) {
        // Two points with equal width, alpha and colour, so the beam is a uniform camera-facing
        // strip.
        Vec3[] pts = {a, b};
        ribbon(ctx, type, pts, 2, new float[]{width, width}, new float[]{alpha, alpha},
                new int[]{rgb, rgb}, uOffset, uScalePerBlock);
    }

    /** 수직 빔(기둥): base 부터 height 위로. 위로 갈수록 가늘어지는 세 점 리본. */
    public static void verticalBeam(VfxContext ctx, RenderType type, Vec3 base,
                                    float height, float width, int rgb, float aBottom, float aTop,
                                    float uOffset, float uScalePerBlock) {
        // The middle point sits at 55% of the height; widths narrow from 1 to 0.92 to 0.7 of width
        // toward the top.
        Vec3 mid = base.m_82520_(0, height * 0.55, 0);
        Vec3 top = base.m_82520_(0, height, 0);
        // Mid alpha is 35% of the way from bottom to top; with aBottom 1 and aTop 0 it is 0.65.
        float midA = Mth.m_14179_(0.35f, aBottom, aTop);
        ribbon(ctx, type, new Vec3[]{base, mid, top}, 3,
                new float[]{width, width * 0.92f, width * 0.7f},
                new float[]{aBottom, midA, aTop},
                new int[]{rgb, rgb, rgb}, uOffset, uScalePerBlock);
    }

    /**
     * axisA, axisB 가 펼치는 평면 위의 원호 스트립. 각도 [a0..a1],
     * 폭은 radius - thickness 부터 radius 까지. 색과 알파는 호를 따라 보간된다.
     */
    public static void arc(VfxContext ctx, RenderType type, Vec3 center,
                           Vector3f axisA, Vector3f axisB, float radius, float thickness,
                           float a0, float a1, int seg, int colorIn, int colorOut,
                           float alphaIn, float alphaOut) {
        VertexConsumer vc = ctx.buffer(type);
        Matrix4f m = ctx.pose;
        float cx = (float) (center.f_82479_ - ctx.cam.f_82479_);
        float cy = (float) (center.f_82480_ - ctx.cam.f_82480_);
        float cz = (float) (center.f_82481_ - ctx.cam.f_82481_);
        // The inner radius is floored at zero, so a thickness larger than radius fills the arc
        // down to the centre.
        float in = Math.max(0, radius - thickness);
        for (int i = 0; i < seg; i++) {
            // t0 and t1 are the fraction along the arc. They drive angle, colour, alpha and U, so
            // U always spans 0..1 whatever the angle range.
            float t0 = i / (float) seg, t1 = (i + 1) / (float) seg;
            float t = Mth.m_14179_(t0, a0, a1), u = Mth.m_14179_(t1, a0, a1);
            float ct = Mth.m_14089_(t), st = Mth.m_14031_(t);
            float cu = Mth.m_14089_(u), su = Mth.m_14031_(u);
            // The direction is axisA*cos + axisB*sin; it traces a circle of the given radius when
            // the two axes are perpendicular unit vectors.
            float d0x = axisA.x * ct + axisB.x * st, d0y = axisA.y * ct + axisB.y * st, d0z = axisA.z * ct + axisB.z * st;
            float d1x = axisA.x * cu + axisB.x * su, d1y = axisA.y * cu + axisB.y * su, d1z = axisA.z * cu + axisB.z * su;
            // colorIn/colorOut and alphaIn/alphaOut blend along the arc from a0 to a1, not across
            // its thickness. Inner and outer vertices at one angle share a colour, with V=0 inside
            // and V=1 outside.
            int c0 = lerpColor(t0, colorIn, colorOut), c1 = lerpColor(t1, colorIn, colorOut);
            float al0 = Mth.m_14179_(t0, alphaIn, alphaOut), al1 = Mth.m_14179_(t1, alphaIn, alphaOut);
            vtx(vc, m, cx + d0x * in, cy + d0y * in, cz + d0z * in, c0, al0, t0, 0);
            vtx(vc, m, cx + d0x * radius, cy + d0y * radius, cz + d0z * radius, c0, al0, t0, 1);
            vtx(vc, m, cx + d1x * radius, cy + d1y * radius, cz + d1z * radius, c1, al1, t1, 1);
            vtx(vc, m, cx + d1x * in, cy + d1y * in, cz + d1z * in, c1, al1, t1, 0);
        }
    }

    /**
     * 림이 강조된 구. 구면 좌표 UV 를 쓰고, 시선에 비스듬한 가장자리일수록
     * 알파가 높아져 표면보다 림이 빛난다.
     */
    public static void sphere(VfxContext ctx, RenderType type, Vec3 center, float radius,
                              int rings, int seg, float spin, int rgb, float alpha, float rimPower) {
        VertexConsumer vc = ctx.buffer(type);
        Matrix4f m = ctx.pose;
        float cx = (float) (center.f_82479_ - ctx.cam.f_82479_);
        float cy = (float) (center.f_82480_ - ctx.cam.f_82480_);
        float cz = (float) (center.f_82481_ - ctx.cam.f_82481_);
        // One direction from camera to centre is reused for every vertex, which approximates the
        // true per-vertex view direction.
        Vector3f view = new Vector3f(cx, cy, cz).normalize(); // 중심으로의 방향 = 근사 시선
        for (int r = 0; r < rings; r++) {
            // theta runs 0..π from the +Y pole (sph puts cos theta in Y) and phi a full turn
            // around it, so rings*seg quads cover the sphere.
            float th0 = 3.1415927f * r / rings, th1 = 3.1415927f * (r + 1) / rings;
            for (int s = 0; s < seg; s++) {
                float ph0 = 6.2831855f * s / seg, ph1 = 6.2831855f * (s + 1) / seg;
                // 한 패치의 네 모서리(단위 구면 좌표).
                float[][] p = {
                        sph(th0, ph0), sph(th1, ph0), sph(th1, ph1), sph(th0, ph1)
                };
                // U wraps four times around the equator plus spin, and V runs 0..2 pole to pole;
                // animating spin scrolls the texture around.
                float[][] u = {
                        {spin + s / (float) seg * 4f, r / (float) rings * 2f},
                        {spin + s / (float) seg * 4f, (r + 1) / (float) rings * 2f},
                        {spin + (s + 1) / (float) seg * 4f, (r + 1) / (float) rings * 2f},
                        {spin + (s + 1) / (float) seg * 4f, r / (float) rings * 2f}
                };
                for (int k = 0; k < 4; k++) {
                    float nx = p[k][0], ny = p[k][1], nz = p[k][2];
                    // 림(그레이징 뷰)이 가장 밝다.
                    float d = Math.abs(nx * view.x + ny * view.y + nz * view.z);
                    // d is how directly a point faces the view axis, taken as absolute so the far
                    // side behaves the same. d=1 gives rim 0 and alpha*0.25; d=0 gives rim 1 and
                    // full alpha, and a larger rimPower narrows the bright band.
                    float rim = (float) Math.pow(1.0f - d, rimPower);
                    vtx(vc, m, cx + nx * radius, cy + ny * radius, cz + nz * radius,
                            rgb, alpha * (0.25f + 0.75f * rim), u[k][0], u[k][1]);
                }
            }
        }
    }

    /**
     * Unit vector for polar angle theta from +Y and azimuth phi in the X-Z plane; it doubles as
     * the surface normal.
     */
    private static float[] sph(float theta, float phi) {
        float st = Mth.m_14031_(theta);
        return new float[]{st * Mth.m_14089_(phi), Mth.m_14089_(theta), st * Mth.m_14031_(phi)};
    }

    public static void fan(VfxContext ctx, RenderType type, Vec3 center,
                           float aCenter, float spread, float rIn, float rOut, int seg,
                           int rgb, float aIn, float aOut) {
        VertexConsumer vc = ctx.buffer(type);
        Matrix4f m = ctx.pose;
        float cx = (float) (center.f_82479_ - ctx.cam.f_82479_);
        float cy = (float) (center.f_82480_ - ctx.cam.f_82480_);
        float cz = (float) (center.f_82481_ - ctx.cam.f_82481_);
        for (int i = 0; i < seg; i++) {
            float t0 = i / (float) seg, t1 = (i + 1) / (float) seg;
            // Angles sweep from aCenter-spread to aCenter+spread, so spread is a half-angle. With
            // aCenter 0, spread π/4 and seg 2, the edges are at -π/4, 0 and π/4.
            float a0 = aCenter - spread + 2f * spread * t0;
            float a1 = aCenter - spread + 2f * spread * t1;
            float c0 = Mth.m_14089_(a0), s0 = Mth.m_14031_(a0);
            float c1 = Mth.m_14089_(a1), s1 = Mth.m_14031_(a1);
            vtx(vc, m, cx + c0 * rIn, cy, cz + s0 * rIn, rgb, aIn, t0, 0);
            vtx(vc, m, cx + c0 * rOut, cy, cz + s0 * rOut, rgb, aOut, t0, 1);
            vtx(vc, m, cx + c1 * rOut, cy, cz + s1 * rOut, rgb, aOut, t1, 1);
            vtx(vc, m, cx + c1 * rIn, cy, cz + s1 * rIn, rgb, aIn, t1, 0);
        }
    }

    /**
     * 지면 레인(직사각형): 방향을 따라 [startDist..endDist], 반폭 halfWidth.
     * 세로 UV 는 vStart 에서 vEnd 로 진행한다.
     */
    public static void lane(VfxContext ctx, RenderType type, Vec3 origin,
                            float angleRad, float startDist, float endDist, float halfWidth,
                            int rgb, float aNear, float aFar, float vStart, float vEnd) {
        VertexConsumer vc = ctx.buffer(type);
        Matrix4f m = ctx.pose;
        float ox = (float) (origin.f_82479_ - ctx.cam.f_82479_);
        float oy = (float) (origin.f_82480_ - ctx.cam.f_82480_);
        float oz = (float) (origin.f_82481_ - ctx.cam.f_82481_);
        float fx = Mth.m_14089_(angleRad), fz = Mth.m_14031_(angleRad);
        // The perpendicular (-sin, cos) of the forward vector (cos, sin), scaled to the
        // half-width, sets the lane's sideways extent.
        float px = -fz * halfWidth, pz = fx * halfWidth;
        // Near and far edge centres lie startDist and endDist along the forward direction from
        // origin, at origin height.
        float nx0 = ox + fx * startDist, nz0 = oz + fz * startDist;
        float nx1 = ox + fx * endDist, nz1 = oz + fz * endDist;
        vtx(vc, m, nx0 - px, oy, nz0 - pz, rgb, aNear, 0, vStart);
        vtx(vc, m, nx0 + px, oy, nz0 + pz, rgb, aNear, 1, vStart);
        vtx(vc, m, nx1 + px, oy, nz1 + pz, rgb, aFar, 1, vEnd);
        vtx(vc, m, nx1 - px, oy, nz1 - pz, rgb, aFar, 0, vEnd);
    }

    /**
     * yaw 각도(도)를 X-Z 평면 각도(라디안)로 변환한다.
     * 결과 θ 에 대해 (cos θ, sin θ) 가 yaw 의 전방 (-sin(yaw), cos(yaw)) 와 같다 → θ = yaw + π/2.
     */
    public static float yawToAngle(float yawDeg) {
        // For example yaw 90 gives π, and (cos π, sin π) = (-1, 0) equals (-sin 90°, cos 90°).
        return (yawDeg + 90f) * 0.017453292f;
    }

    /**
     * Fast start, gentle finish: 1-(1-t)^3, so t=0.5 gives 0.875.
     */
    public static float easeOutCubic(float t) {
        float f = 1f - t;
        return 1f - f * f * f;
    }

    /**
     * Starts at 0 and ends at 1 but overshoots on the way: t=0.8 gives about 1.046.
     */
    public static float easeOutBack(float t) {
        float c1 = 1.70158f, c3 = c1 + 1f;
        float f = t - 1f;
        return 1f + c3 * f * f * f + c1 * f * f;
    }

    /**
     * Smoothstep curve with zero slope at both ends; t=0.25 gives 0.15625 and t=0.5 gives 0.5.
     */
    public static float easeInOut(float t) {
        return t * t * (3f - 2f * t);
    }
}
