/*
 * Decides which of a BitmapPattern's distinct patterns appears in a bitmap by sampling pixels at
 * listed points and classifying them in HSV as black, white, grey or a hue. findPattern first
 * requires every common group to pass, then returns the index of the first distinct pattern whose
 * groups all pass, or -1. Thresholds are static fields shared by every instance; the constructor,
 * updateConfig and updateConfigFromPattern all overwrite them, so they must be set before
 * findPattern runs. findPattern also derives the grey value band that matchGreyPts reads.
 */
package hk.garnovia.games.camera.scanner;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapScanner {
    private static final String TAG = BitmapScanner.class.getSimpleName();

    // Special colour codes; any other value is treated as a hue in degrees.
    static int colorBlack =666;
    static int colorWhite =999;
    static int colorGrey =777;

    /**
     * Black needs V <= vBlack; white needs S <= sWhite and V >= vWhite; grey needs S < sWhite and
     * V within thresholdValue of vGrey; a hue needs S >= sColor and a hue within thresholdHue
     * degrees.
     */
    static float vBlack = 0.4f;
    static float sBlack = 0.1f;
    static float vWhite = 0.6f;
    static float sWhite = 0.25f;
    static float vGrey = 0.55f;
    static float sColor = 0.25f;

    static int thresholdHue = 20;
    static float thresholdValue = 0.3f;
    /**
     * Grey band bounds, set by findPattern from vGrey plus or minus thresholdValue and clamped to
     * 0..1 in matchGreyPts; for example, vGrey 0.55 and thresholdValue 0.3 give 0.25 to 0.85.
     */
    static float vMaxGrey,vMinGrey;


    public BitmapScanner(){

    }

    public BitmapScanner( float vB, float sB, float vW, float sW, float vG, int tH, float tV, float sC){
        updateConfig(vB,sB,vW,sW,vG,tH,tV,sC);
    }

    public static void updateConfig(float vB, float sB, float vW, float sW, float vG, int tH, float tV, float sC){
        vBlack = vB;
        sBlack = sB;
        vWhite = vW;
        sWhite = sW;
        vGrey = vG;
        sColor = sC;
        thresholdHue = tH;
        thresholdValue = tV;
    }

    /**
     * A negative field, including BitmapPattern's default of -1, keeps the current static value.
     */
    public static void updateConfigFromPattern(BitmapPattern pattern){
        if(pattern.vb >= 0 ){
            vBlack = pattern.vb;
        }
        if(pattern.sb >=0 ){
            sBlack = pattern.sb;
        }
        if(pattern.vw >= 0 ){
            vWhite = pattern.vw;
        }
        if(pattern.sw >= 0 ){
            sWhite = pattern.sw;
        }
        if(pattern.vg >= 0 ){
            vGrey = pattern.vg;
        }
        if(pattern.sc >= 0 ){
            sColor = pattern.sc;
        }
        if(pattern.th >= 0 ){
            thresholdHue = pattern.th;
        }
        if(pattern.tv >= 0 ){
            thresholdValue = pattern.tv;
        }
    }

    /**
     * Returns -1 when the common groups fail or when no distinct pattern passes.
     */
    public static int findPattern(Bitmap bmp, BitmapPattern pattern){
        int patternFound = -1;
        vMaxGrey = vGrey+thresholdValue;
        vMinGrey = vGrey-thresholdValue;
        boolean commonMatched = scanByColor(bmp, pattern.commonPtsList, pattern.commonColorList, pattern.commonPassLevel);

        if(commonMatched) {
            // Distinct patterns are tried in array order, so if several match, the lowest index
            // wins.
            for (int p = 0; p < pattern.distinctPatternsPts.length; p++) {
                if (scanByColor(bmp, pattern.distinctPatternsPts[p], pattern.distinctPatternsColor[p], pattern.distinctPatternsPass[p])) {
                    if(commonMatched){
                        patternFound = p;
                        break;
                    }
                }
            }
        }

        return  patternFound;
    }

    public static boolean scanByColor(Bitmap bmp, int[][] scanPtsList, int[] scanColorList, int[] scanPtsPass){
        // foundMatch starts true and, once false, never returns to true, so every group must reach
        // its pass level. An empty colour list therefore matches, while any null array fails at
        // once. Later groups are still scanned after a failure.
        boolean foundMatch = true;
        if(scanPtsList!=null&&scanColorList!=null&&scanPtsPass!=null){
            for(int i=0;i<scanColorList.length;i++){

                // Codes are compared as floats against 666, 999 and 777; any other code is taken
                // as a hue.
                float targetColor = scanColorList[i];
                int matchedPt;
                if(targetColor==colorBlack){
                    matchedPt = matchBlackPts(bmp, scanPtsList[i]);

                    if(matchedPt>=scanPtsPass[i]&&foundMatch){
                        foundMatch = true;
                    }else{
                        foundMatch = false;
                    }

                }else if(targetColor==colorWhite){
                    matchedPt = matchWhitePts(bmp, scanPtsList[i]);

                    if(matchedPt>=scanPtsPass[i]&&foundMatch){
                        foundMatch = true;
                    }else{
                        foundMatch = false;
                    }

                }else if(targetColor==colorGrey){
                    matchedPt = matchGreyPts(bmp, scanPtsList[i]);

                    if(matchedPt>=scanPtsPass[i]&&foundMatch){
                        foundMatch = true;
                    }else{
                        foundMatch = false;
                    }

                }else{
                    matchedPt = matchColorPts(bmp, scanPtsList[i], targetColor);

                    if(matchedPt>=scanPtsPass[i]&&foundMatch){
                        foundMatch = true;
                    }else{
                        foundMatch = false;

                    }
                }


            }
        }else{
            foundMatch=false;
        }

        return  foundMatch;
    }

    /**
     * Counts points whose pixel, or one of its eight neighbours, has a hue within thresholdHue of
     * color and a saturation of at least sColor; each point counts at most once. When a centre
     * pixel fails, its neighbours at plus or minus one are read, so points need a one-pixel margin
     * inside the bitmap.
     */
    public static int matchColorPts(Bitmap bmp, int[] pts, float color){
        int m = 0;
        float[] hsv = {0,0,0};
        float hMax = color + thresholdHue;
        float hMin = color - thresholdHue;
        // The band wraps past 0/360: colour 350 with threshold 20 gives hMin 330 and hMax 10, so
        // hMin > hMax and the second test accepts hues >= 330 or <= 10.
        if(hMax>360){
            hMax-=360;
        }
        if(hMin<0){
            hMin+=360;
        }
        for (int i = 0; i < pts.length; i += 2) {
            Color.colorToHSV(bmp.getPixel(pts[i], pts[i + 1]), hsv);
            if(( hsv[0] <= hMax && hsv[0] >= hMin )||( hMin > hMax && ( hsv[0] <= hMax || hsv[0] >= hMin )) ){
                if(hsv[1] >= sColor){
                    m++;
                    continue;
                }
            }

            // The eight steps visit (-1,1), (1,1), (1,-1), (-1,-1), (0,-1), (-1,0), (0,1) and (1,0).
            int[] neighbours = {-1,-1,0,8};
            // Eight NextNeighbour calls from (-1,-1) with step count 0 cover all eight surrounding
            // cells; the break stops at the first matching neighbour.
            for(int n=0;n<8;n++){
                NextNeighbour(neighbours);
                Color.colorToHSV(bmp.getPixel(pts[i]+neighbours[0], pts[i + 1]+neighbours[1]), hsv);
                if(( hsv[0] <= hMax && hsv[0] >= hMin )||( hMin > hMax && ( hsv[0] <= hMax || hsv[0] >= hMin )) ){
                    if(hsv[1] >= sColor){
                        m++;
                        break;
                    }
                }
            }


        }
        return m;
    }

    /**
     * Accepts saturation strictly below sWhite and value inside vMinGrey..vMaxGrey. Called through
     * scanByColor alone, it uses the band from the last findPattern, or 0 to 0 before any call.
     */
    public static int matchGreyPts(Bitmap bmp, int[] pts){
        int m = 0;
        float[] hsv = {0,0,0};

        // Clamping writes back into the shared statics, so the band stays clamped until the next
        // findPattern recomputes it.
        if(vMaxGrey>1) vMaxGrey=1;

        if(vMinGrey<0) vMinGrey=0;

        for (int i = 0; i < pts.length; i += 2) {
            Color.colorToHSV(bmp.getPixel(pts[i], pts[i + 1]), hsv);
            if(hsv[1] < sWhite && hsv[2] <= vMaxGrey &&  hsv[2] >= vMinGrey){
                m++;
                continue;
            }else{
                int[] neighbours = {-1,-1,0,8};
                for(int n=0;n<8;n++){
                    NextNeighbour(neighbours);
                    Color.colorToHSV(bmp.getPixel(pts[i]+neighbours[0], pts[i + 1]+neighbours[1]), hsv);
                    if(hsv[1] < sWhite && hsv[2] <= vMaxGrey &&  hsv[2] >= vMinGrey){
                        m++;
                        break;
                    }
                }
            }

        }
        return m;
    }

    /**
     * Checks the centre pixel and then its eight neighbours, as the other matchers do, counting
     * each point at most once.
     */
    public static int matchWhitePts(Bitmap bmp, int[] pts){
        int m = 0;
        float[] hsv = {0,0,0};
        for (int i = 0; i < pts.length; i += 2) {
            Color.colorToHSV(bmp.getPixel(pts[i], pts[i + 1]), hsv);
            if(hsv[1] <= sWhite && hsv[2] >= vWhite){
                m++;
                continue;
            }else{
                int[] neighbours = {-1,-1,0,8};
                for(int n=0;n<8;n++){
                    NextNeighbour(neighbours);
                    Color.colorToHSV(bmp.getPixel(pts[i]+neighbours[0], pts[i + 1]+neighbours[1]), hsv);
                    if(hsv[1] <= sWhite && hsv[2] >= vWhite){
                        m++;
                        break;
                    }
                }
            }

        }
        return m;
    }

    /**
     * Tests only value, so a dark pixel of any hue or saturation counts.
     */
    public static int matchBlackPts(Bitmap bmp, int[] pts){
        int m = 0;
        float[] hsv = {0,0,0};
        for (int i = 0; i < pts.length; i += 2) {
            Color.colorToHSV(bmp.getPixel(pts[i], pts[i + 1]), hsv);
            if(hsv[2] <= vBlack){
                m++;
                continue;
            }else{
                int[] neighbours = {-1,-1,0,8};
                for(int n=0;n<8;n++){
                    NextNeighbour(neighbours);
                    Color.colorToHSV(bmp.getPixel(pts[i]+neighbours[0], pts[i + 1]+neighbours[1]), hsv);
                    if(hsv[2] <= vBlack){
                        m++;
                        break;
                    }
                }
            }

        }
        return m;
    }



    // Advances the offset held in neighbours[0..1]: counts the step in neighbours[2], shifts x on every fifth step, otherwise rotates it by 90 degrees.
    public static void NextNeighbour(int[] neighbours){
        // The rotation (x,y) to (y,-x) turns corner (-1,-1) into the other three corners. The x
        // shift on step 5 moves (-1,-1) to (0,-1), and rotating that gives the edge cells.
        // neighbours[3] is never changed.
        if(++neighbours[2]%5==0){
            neighbours[0]++;
        }else{
            int tmp = neighbours[0];
            neighbours[0] = neighbours[1];
            neighbours[1] = tmp*-1;
        }
    }

}
