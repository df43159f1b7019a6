/*
 * Radial lens-distortion math using the polynomial coefficients and circle parameters of an
 * Image2. undistortPoint maps a pixel through a radial polynomial about the lens centre and
 * returns a source pixel, or (0,0) when that lands outside the image. distortPoint maps
 * coordinates about the origin to texture coordinates in 0..1. applyMode picks a scalar radius
 * mapping by mode code.
 */
package com.player.util;

import android.graphics.PointF;

import com.player.config.scene.Image2;

public class Distortion {

    double coefQuartic;
    double coefCubic;
    double coefQuadratic;
    double coefLinear;
    double  coefOffset;

    Image2 params;

    public Distortion(Image2 params){
        this.params=params;

        this.coefQuartic = params.valueA;
        this.coefCubic = params.valueB;
        this.coefQuadratic = params.valueC;
        this.coefLinear = params.valueD;
        this.coefOffset = params.valueE;
    }

    /**
     * Unknown mode codes fall through and return 0, not r. Codes 2003 and 2005 both return r
     * unchanged.
     */
    public float applyMode(float r,int mode){
        float r2 = 0.0f;

        switch(mode) {
            case 2003:
                r2 = mapLinear(r);
                break;
            case 2004:
                r2 = mapPoly(r);
                break;
            case 2005:
                r2 = mapIdentity(r);
                break;
            case 2002:
                r2 = mapPolyOffset(r);
                break;
            default:
                break;
        }
        return r2;
    }

    public  PointF undistortPoint(float x, float y) {
        float centerX = params.centerX;
        float centerY = params.centerY;
        // Distances are measured in lens radii; a radius of 0 divides by zero.
        int scale = (int) (float) params.radius;

        //双精度浮点型，占8个字节（64位）
        double xscr = (x - (double) centerX) / (double)scale,
                yscr = (y - (double) centerY) / (double)scale;


        double rscr = Math.sqrt(xscr * xscr + yscr * yscr);
        // rsrc is rscr times a cubic in rscr. With only coefLinear=1, each radius maps to itself
        // and the ratio below is 1.
        double rsrc = rscr*(coefQuartic*rscr*rscr*rscr + coefCubic*rscr*rscr + coefQuadratic*rscr + coefLinear);
        double xsrc;
        double ysrc;

        // This is zero at the lens centre or when all four coefficients are zero, and the input
        // point is returned unchanged.
        if (rsrc == 0.0D) {
            return new PointF(x, y);
        } else {
            // With rscr 0.5 and rsrc 0.25, the ratio is 2, so a point twice as far from the centre
            // is sampled.
            double ratio = Math.abs(rscr / rsrc);
            xsrc = centerX + xscr * ratio * (double)scale;
            ysrc = centerY + yscr * ratio * (double)scale;
        }


        if(xsrc < 0.0 || ysrc < 0.0 || xsrc >= params.width -1 || ysrc >= params.height -1)
            return new PointF(0.0f,0.0f);
        else
            return new PointF((float) xsrc,(float) ysrc);


    }

    public  float mapLinear(float r2) {
        return r2;
    }

    public  float mapPolyOffset(float r2){
        if(this.coefQuartic == 0.0D && this.coefCubic == 0.0D && this.coefQuadratic == 0.0D && this.coefLinear == 0.0D && this.coefOffset == 0.0D) {
            return r2;
        } else {
            double r = (double)r2;
            // Coefficients are stored scaled: quartic, cubic and quadratic are multiplied by 1e-9,
            // 1e-7 and 1e-6. When all five are zero, the radius passes through unchanged.
            return (float)(this.coefQuartic * Math.pow(10.0D, -9.0D) * Math.pow(r, 4.0D) + this.coefCubic * Math.pow(10.0D, -7.0D) * Math.pow(r, 3.0D) + this.coefQuadratic * Math.pow(10.0D, -6.0D) * Math.pow(r, 2.0D) + this.coefLinear * r + this.coefOffset);
        }
    }

    public  float mapPoly(float r2) {
        double r = (double)r2;
        // Same polynomial as mapPolyOffset but with a fixed 7.0E-4 constant and no all-zero
        // shortcut, so all-zero coefficients give 7.0E-4.
        return (float)(this.coefQuartic * Math.pow(10.0D, -9.0D) * Math.pow(r, 4.0D) + this.coefCubic * Math.pow(10.0D, -7.0D) * Math.pow(r, 3.0D) + this.coefQuadratic * Math.pow(10.0D, -6.0D) * Math.pow(r, 2.0D) + this.coefLinear * r + 7.0E-4D);
    }

    public  float mapIdentity(float r2) {
        return r2;
    }

    public  PointF distortPoint(float x, float y){
        float centerX = 0.0f;
        float centerY = 0.0f;
        float scale = 1.0f;
        double xscr = (double)(x - centerX) / (double)scale;
        double yscr = (double)(y - centerY) / (double)scale;
        double rsrc = Math.sqrt(xscr * xscr + yscr * yscr);
        double rscr = coefQuartic * Math.pow(rsrc, 4.0D) + coefCubic * Math.pow(rsrc, 3.0D) + coefQuadratic * Math.pow(rsrc, 2.0D) + rsrc * coefLinear;

        double xdst;
        double xsrc;
        double nRange;
        double ysrc;
        if(rscr == 0.0D) {
            xsrc = 0.5F * x + 0.5D;
            ysrc = 0.5F * y + 0.5D;
        } else {
            // Keeps the direction of (x,y), sets its length to rscr, then maps -1..1 to 0..1. For
            // example, (1,0) with rscr 0.8 gives (0.9,0.5).
            nRange = (double)x / Math.sqrt(x * x + y * y) * rscr;
            xdst = (double)y / Math.sqrt(x * x + y * y) * rscr;
            xsrc = nRange * 0.5D + 0.5D;
            ysrc = xdst * 0.5D + 0.5D;
        }
        if(xsrc < 0.0 || ysrc < 0.0 || xsrc > 1.0 || ysrc > 1.0)
            return new PointF(0.0f,0.0f);
        else return new PointF((float) xsrc,(float) ysrc);

    }
}
