/*
 * Wraps an org.json JSONObject and exposes typed getters that report every problem as
 * JsonParser.MDSDataException. Each Nullable getter returns null when the key is absent or holds
 * JSON null, and throws when the value cannot be converted; each NonNullable getter calls its
 * Nullable partner and also throws on null. Array getters check the key, read the size, then fetch
 * each element through private per-index helpers that look the array up again on every call.
 * Nested objects and array elements come back as new JsonNode instances around the inner
 * JSONObject.
 */
package com.caldalix.monis.monismobile.Utils;

import android.os.Bundle;

import com.caldalix.monis.monismobile.ServerModel.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonNode
{
    /**
     * The wrapped object every getter reads; set once by a constructor.
     */
    JSONObject obj;

    public JsonNode(String jsonTextData) throws JsonParser.MDSDataException
    {
        // Any parse failure of the text surfaces as MDSDataException.
        try { obj = new JSONObject(jsonTextData); }
        catch(JSONException e)
        { throw new JsonParser.MDSDataException("Invalid JSON data");}
    }

    /**
     * Copies each bundle entry into a new JSONObject, converting values with JSONObject.wrap, so
     * bundle data can be read through the same getters as parsed JSON text.
     */
    public JsonNode(Bundle bundle) throws JsonParser.MDSDataException
    {
        obj = new JSONObject();
        Set<String> keys = bundle.keySet();
        for( String key : keys )
        {
            try
            {
                obj.put(key,JSONObject.wrap(bundle.get(key)));
            }
            catch(JSONException e)
            { throw new JsonParser.MDSDataException("Invalid JSON data");}
        }
    }

    private JsonNode(JSONObject jsonobj) throws JsonParser.MDSDataException
    {
        obj = jsonobj;
    }

    /**
     * Accepts only UTC timestamps ending in "Z". The Z is swapped for "+0000" so that the Z
     * pattern letter, which reads a numeric offset, can parse it, and each supported format is
     * tried in turn. Example: "...T10:15:30.250Z" becomes "...T10:15:30.250+0000" and matches the
     * first format, while "...T10:15:30Z" fails the first and matches the second.
     */
    public Date getDateTimeNullable(String name) throws JsonParser.MDSDataException
    {
        List<String> supportedFormats = new ArrayList<String>();
        supportedFormats.add("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        supportedFormats.add("yyyy-MM-dd'T'HH:mm:ssZ");
        String value = getStringNullable(name);

        if(value != null)
        {
            for(String format : supportedFormats)
            {
                // the trailing Z is replaced by an explicit +0000 offset before parsing
                String tmpvalue = value;
                try
                {
                    // A value without the trailing Z throws here and is caught, so it fails every
                    // format and ends in the exception below.
                    if( ! value.endsWith("Z") )
                        throw new Exception("unrecognised date format no Z");
                    tmpvalue = tmpvalue.substring(0,value.length() - 1) + "+0000";
                    // A new formatter is made per attempt, so no SimpleDateFormat instance is
                    // shared between calls.
                    return new SimpleDateFormat(format).parse(tmpvalue);
                }
                catch (Exception e)
                {
                    // fall through to the next supported format
                }
            }
            // Reached only after every format failed; a missing or null key returns null instead.
            throw new JsonParser.MDSDataException("Failed to parse JSON datetime " + name);
        }
        else
            return null;
    }

    public Date getDateTimeNonNullable(String name) throws JsonParser.MDSDataException
    {
        Date value = getDateTimeNullable(name);
        if(value == null )
            throw new JsonParser.MDSDataException("Failed to parse JSON datetime" + name + " got null");
        else
            return value;
    }

    // getDateOnly expects value in YYYY-MM-DD format
    public Date getDateOnlyNullable(String name) throws JsonParser.MDSDataException
    {
        String value = getStringNullable(name);
        if(value == null )
            return null;
        else
        {
            // Parsed in the device's default time zone, so the result is local midnight of that
            // day; parse(String) ignores any text after the day.
            String format = "yyyy-MM-dd";
            try
            {
                return (new SimpleDateFormat(format)).parse(value);
            }
            catch (ParseException e)
            {
                throw new JsonParser.MDSDataException("Failed to parse JSON date " + name);
            }
        }
    }

    public Date getDateOnlyNonNullable(String name) throws JsonParser.MDSDataException
    {
        Date value = getDateOnlyNullable(name);
        if(value == null )
            throw new JsonParser.MDSDataException("Failed to parse JSON date" + name + " got null");
        else
            return value;
    }


    public Double getDoubleNullable(String name) throws JsonParser.MDSDataException
    {
        if( ! existsAndNonNull(name) )
            return null;
        else
        {
            try
            {
                // A missing or null key was already handled above, so a JSONException here means
                // the value is not a number.
                return obj.getDouble(name);
            }
            catch(JSONException e)
            { throw new JsonParser.MDSDataException("Failed to get JSON double " + name);}
        }
    }

    public double getDoubleNonNullable(String name) throws JsonParser.MDSDataException
    {
        Double value = getDoubleNullable(name);
        if(value == null )
            throw new JsonParser.MDSDataException("Failed to parse JSON double " + name + " got null");
        else
            return value;
    }

    public Boolean getBooleanNullable(String name) throws JsonParser.MDSDataException
    {
        if( ! existsAndNonNull(name) )
            return null;
        else
        {
            try
            {
                // Likewise, a failure here means the value cannot be read as a boolean.
                return obj.getBoolean(name);
            }
            catch(JSONException e)
            { throw new JsonParser.MDSDataException("Failed to get JSON boolean " + name);}
        }
    }

    public boolean getBooleanNonNullable(String name) throws JsonParser.MDSDataException
    {
        Boolean value = getBooleanNullable(name);
        if(value == null )
            throw new JsonParser.MDSDataException("Failed to parse JSON boolean " + name + " got null");
        else
            return value;
    }

    public Integer  getIntNullable(String name) throws JsonParser.MDSDataException
    {
        if( ! existsAndNonNull(name) )
            return null;
        else
        {
            try
            {
                // A failure here means the value cannot be read as an int.
                return obj.getInt(name);
            }
            catch(JSONException e)
            { throw new JsonParser.MDSDataException("Failed to get JSON int " + name);}
        }
    }

    public int getIntNonNullable(String name) throws JsonParser.MDSDataException
    {
        Integer value = getIntNullable(name);
        if(value == null )
            throw new JsonParser.MDSDataException("Failed to parse JSON int " + name + " got null");
        else
            return value;
    }

    public String getStringNullable(String name) throws JsonParser.MDSDataException
    {
        if( ! existsAndNonNull(name) )
            return null;
        else
        {
            try
            {
                return obj.getString(name);
            }
            catch(JSONException e)
            { throw new JsonParser.MDSDataException("Failed to get JSON value " + name);}
        }
    }

    /**
     * A missing key, JSON null and an unreadable value all end in an exception, with null reported
     * separately in the message.
     */
    public String getStringNonNullable(String name) throws JsonParser.MDSDataException
    {
        String result = getStringNullable(name);

        if( result == null )
            throw new JsonParser.MDSDataException("Failed to parse JSON value " + name + " got null");

        return result;
    }

    public JsonNode getObject(String name) throws JsonParser.MDSDataException
    {
        // No existence check here: a missing, null or non-object value makes getJSONObject throw,
        // which is reported as MDSDataException.
        try
            { return new JsonNode(obj.getJSONObject(name)); }
        catch(JSONException e)
            { throw new JsonParser.MDSDataException("Failed to get JSON object " + name); }
    }

    /**
     * Unlike the public array getters, a missing or null array is an error here rather than null.
     */
    private int getArraySize(String arrayName) throws JsonParser.MDSDataException
    {
        if( ! existsAndNonNull(arrayName) )
            throw new JsonParser.MDSDataException("Failed to get JSON array " + arrayName);
        try
        {
            JSONArray arr = obj.getJSONArray(arrayName);
            return arr.length();
        }
        catch(JSONException e)
        { throw new JsonParser.MDSDataException("Failed to get JSON array " + arrayName);}
    }

    private String getArrayStringNullable(String arrayName, int index) throws JsonParser.MDSDataException
    {
        if( ! existsAndNonNull(arrayName) )
            throw new JsonParser.MDSDataException("Failed to get JSON array " + arrayName);
        try
        {
            JSONArray arr = obj.getJSONArray(arrayName);
            // An index at or past the end throws an exception with no message; a JSON null element
            // returns null.
            if( index < arr.length())
                return arr.isNull(index) ? null : arr.getString(index);
            else
                throw new JsonParser.MDSDataException();
        }
        catch(JSONException e)
        { throw new JsonParser.MDSDataException("Failed to get JSON array value " + arrayName + ":" + index); }
    }

    private String getArrayStringNonNullable(String arrayName, int index) throws JsonParser.MDSDataException
    {
        String result = getArrayStringNullable(arrayName,index);

        if( result == null )
            throw new JsonParser.MDSDataException("Failed to parse JSON value at index " + index + " got null");

        return result;
    }

    private Double getArrayDoubleNullable(String arrayName, int index) throws JsonParser.MDSDataException
    {
        if( ! existsAndNonNull(arrayName) )
            throw new JsonParser.MDSDataException("Failed to get JSON array " + arrayName);
        try
        {
            JSONArray arr = obj.getJSONArray(arrayName);
            // Same rules as the string version: a null element gives null, and an index past the
            // end throws.
            if( index < arr.length())
                return arr.isNull(index) ? null : arr.getDouble(index);
            else
                throw new JsonParser.MDSDataException();
        }
        catch(JSONException e)
        { throw new JsonParser.MDSDataException("Failed to get JSON array value " + arrayName + ":" + index); }
    }

    private double getArrayDoubleNonNullable(String arrayName, int index) throws JsonParser.MDSDataException
    {
        Double result = getArrayDoubleNullable(arrayName,index);

        if( result == null )
            throw new JsonParser.MDSDataException("Failed to parse JSON value at index " + index + " got null");

        return result;
    }


    private JsonNode getArrayObjectNonNullable(String arrayName, int index) throws JsonParser.MDSDataException
    {
        if( ! existsAndNonNull(arrayName) )
            throw new JsonParser.MDSDataException("Failed to get JSON array " + arrayName);
        try
        {
            JSONArray arr = obj.getJSONArray(arrayName);
            if( index < arr.length())
            {
                // A null element is an error here, and a non-object element makes getJSONObject
                // throw.
                if( arr.isNull(index) )
                    throw new JsonParser.MDSDataException("Failed to parse JSON value at index " + index + " got null");
                return new JsonNode(arr.getJSONObject(index));
            }
            else
                throw new JsonParser.MDSDataException();
        }
        catch(JSONException e)
        { throw new JsonParser.MDSDataException("Failed to get JSON array object " + arrayName + ":" + index); }
    }

    /**
     * Returns null for a missing or JSON-null array, an empty array for [], and otherwise one
     * JsonNode per element; any null or non-object element throws.
     */
    public JsonNode[] getArrayNullableOfObjectsNonNull(String arrayName) throws JsonParser.MDSDataException
    {
        JsonNode[] result;
        if( ! existsAndNonNull(arrayName) )
            result = null;
        else
        {
            // Each element fetch looks the array up by name again, so n elements cost n+1 lookups.
            int size = getArraySize(arrayName);
            result = new JsonNode[size];
            for( int cnt = 0; cnt < size; cnt++)
                result[cnt] = getArrayObjectNonNullable(arrayName, cnt);
        }
        return result;
    }

    public JsonNode[] getArrayNonNullOfObjectsNonNull(String arrayName) throws JsonParser.MDSDataException
    {
        JsonNode[] results = getArrayNullableOfObjectsNonNull(arrayName);
        if( results == null )
            throw new JsonParser.MDSDataException("Array " +arrayName + " is null");
        return results;
    }

    /**
     * Same shape as the object version: null for a missing array, and any null element throws.
     */
    public String[] getArrayNullableOfStringsNonNull(String arrayName) throws JsonParser.MDSDataException
    {
        String[] result;
        if( ! existsAndNonNull(arrayName) )
            result = null;
        else
        {
            int size = getArraySize(arrayName);
            result = new String[size];
            for( int cnt = 0; cnt < size; cnt++)
                result[cnt] = getArrayStringNonNullable(arrayName, cnt);
        }
        return result;
    }

    public String[] getArrayNonNullOfStringsNonNull(String arrayName) throws JsonParser.MDSDataException
    {
        String[] results = getArrayNullableOfStringsNonNull(arrayName);
        if( results == null )
            throw new JsonParser.MDSDataException("Array " + arrayName + " is null");
        return results;
    }

    /**
     * Elements are read as doubles, with null for a missing array and an exception for any null
     * element; for example, [1, null] throws at index 1.
     */
    public double[] getArrayNullableOfDoublesNonNull(String arrayName) throws JsonParser.MDSDataException
    {
        double[] result;
        if( ! existsAndNonNull(arrayName) )
            result = null;
        else
        {
            int size = getArraySize(arrayName);
            result = new double[size];
            for( int cnt = 0; cnt < size; cnt++)
                result[cnt] = getArrayDoubleNonNullable(arrayName, cnt);
        }
        return result;
    }

    public double[] getArrayNonNullOfDoublesNonNull(String arrayName) throws JsonParser.MDSDataException
    {
        double[] results = getArrayNullableOfDoublesNonNull(arrayName);
        if( results == null )
            throw new JsonParser.MDSDataException("Array " + arrayName + " is null");
        return results;
    }

    /**
     * Tells a missing key, which throws, apart from one explicitly set to JSON null, which returns
     * true.
     */
    public boolean isNull(String name) throws JsonParser.MDSDataException
    {
        if(!has(name))
            throw new JsonParser.MDSDataException("attribute " + name + " is missing");
        return obj.isNull(name);
    }

    public boolean has(String name)
    {
        // True even when the key holds JSON null.
        return obj.has(name);
    }

    public boolean existsAndNonNull(String name)
    {
        // Because has is checked first, isNull below does not throw on this path.
        if( ! has(name))
            return false;
        else
        try
        {
            return ! isNull(name);
        }
        catch(JsonParser.MDSDataException ignored)
        {
            assert false;
            return false;
        }
    }
}
