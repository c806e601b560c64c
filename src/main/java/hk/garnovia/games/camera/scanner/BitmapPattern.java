/*
 * Turns a JSON scan definition into parallel int arrays for BitmapScanner: a "common" group set
 * that is checked first, and a list of distinct patterns, each holding colour codes, pass levels
 * and flat x,y point lists. Optional numeric keys carry scanner thresholds. They stay -1 when
 * absent, which updateConfigFromPattern treats as keeping the current setting.
 */
package hk.garnovia.games.camera.scanner;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BitmapPattern {
    private static final String TAG = "BitmapPattern";
    /**
     * Reparsing into the same object keeps earlier values for any threshold key that the new JSON
     * omits.
     */
    public float vb=-1;
    public float sb=-1;
    public float vw=-1;
    public float sw=-1;
    public float vg=-1;
    public int th=-1;
    public float tv=-1;
    public float sc=-1;



    /**
     * Index i across these three arrays is one group: a colour code, the minimum count of matching
     * points, and its points stored as x0,y0,x1,y1 and so on.
     */
    public int[] commonColorList;
    public int[] commonPassLevel;
    public int[][] commonPtsList;

    /**
     * Same layout with a leading pattern index; the points entry stays null for a pattern string
     * with no point section.
     */
    public int[][][] distinctPatternsPts;
    public int[][] distinctPatternsColor;
    public int[][] distinctPatternsPass;

    public BitmapPattern(){

    }

    public BitmapPattern(String JSONString){
        setPatternJSON(JSONString);
    }

    /**
     * Only JSONException is caught and logged. A malformed number or a missing section throws
     * NumberFormatException or ArrayIndexOutOfBoundsException to the caller.
     */
    public void setPatternJSON(String JSONString){
        try {
            parsePatternJSON(JSONString);
        }catch (JSONException e){
            Log.e(TAG,"JSONException : "+e.getMessage()+"\n "+JSONString);
        }
    }

    // Each pattern string has the form "colours#passLevels#pts@pts@...", with comma-separated values.
    public void parsePatternJSON(String JSONString)throws JSONException{

        // Both required keys are read before any field is assigned, so if either is missing the
        // exception leaves the object unchanged.
        JSONObject jsonObj = (JSONObject) new JSONTokener(JSONString).nextValue();
        String[] _commonData = jsonObj.getString("common").split("#");
        JSONArray _distinctPatterns = jsonObj.getJSONArray("distinctPatterns");

        // Each optional key has its own try, so a missing or non-numeric one skips only that
        // field.
        try {
            vb = (float)jsonObj.getDouble("vb");
        }catch (JSONException e){}

        try {
            sb = (float)jsonObj.getDouble("sb");
        }catch (JSONException e){}

        try {
            vw = (float)jsonObj.getDouble("vw");
        }catch (JSONException e){}

        try {
            sw = (float)jsonObj.getDouble("sw");
        }catch (JSONException e){}

        try {
            vg = (float)jsonObj.getDouble("vg");
        }catch (JSONException e){}

        try {
            th = jsonObj.getInt("th");
        }catch (JSONException e){}

        try {
            tv = (float)jsonObj.getDouble("tv");
        }catch (JSONException e){}

        try {
            sc = (float)jsonObj.getDouble("sc");
        }catch (JSONException e){}



        // Example: "666,120#2,1#10,20,30,40@50,60" gives colours [666,120], pass levels [2,1] and
        // points [[10,20,30,40],[50,60]].
        String[] _splitData = _commonData[0].split(",");
        commonColorList = new int[_splitData.length];
        for (int i=0; i<_splitData.length; i++) {
            commonColorList[i] = Integer.parseInt(_splitData[i].trim(), 10);
        }

        _splitData = _commonData[1].split(",");
        commonPassLevel = new int[_splitData.length];
        for (int i=0; i<_splitData.length; i++) {
            commonPassLevel[i] = Integer.parseInt(_splitData[i].trim(), 10);
        }


        _splitData = _commonData[2].split("@");
        // The colour count sets the group count: extra '@' sections are ignored and too few throw.
        commonPtsList=new int[commonColorList.length][];
        for (int i=0; i<commonColorList.length; i++) {
            String[] splitPts = _splitData[i].split(",");
            commonPtsList[i]=new int[splitPts.length];
            for (int j = 0; j<splitPts.length; j++) {
                commonPtsList[i][j] = Integer.parseInt(splitPts[j].trim(), 10);
            }
        }

        int patternLength = _distinctPatterns.length();

        distinctPatternsPts = new int[patternLength][][];
        distinctPatternsColor = new int[patternLength][];
        distinctPatternsPass = new int[patternLength][];


        for (int p=0; p<patternLength; p++){
            // Each array element is converted with toString and split by '#' in the same layout as
            // "common".
            _commonData=_distinctPatterns.get(p).toString().split("#");

            _splitData = _commonData[0].split(",");
            distinctPatternsColor[p] = new int[_splitData.length];
            for (int i=0; i<_splitData.length; i++) {
                distinctPatternsColor[p][i] = Integer.parseInt(_splitData[i].trim(), 10);
            }

            _splitData = _commonData[1].split(",");
            distinctPatternsPass[p] = new int[_splitData.length];
            for (int i=0; i<_splitData.length; i++) {
                distinctPatternsPass[p][i] = Integer.parseInt(_splitData[i].trim(), 10);
            }

            if(_commonData.length>2) {
                _splitData = _commonData[2].split("@");
                distinctPatternsPts[p]= new int[distinctPatternsColor[p].length][];
                for (int i = 0; i < distinctPatternsColor[p].length; i++) {
                    String[] splitPts = _splitData[i].split(",");
                    distinctPatternsPts[p][i]=new int[splitPts.length];
                    for (int j = 0; j < splitPts.length; j++) {
                        distinctPatternsPts[p][i][j] = Integer.parseInt(splitPts[j].trim(), 10);
                    }

                }
            }

        }

        Log.w(TAG, "Json Parse Completed");
    }


}
