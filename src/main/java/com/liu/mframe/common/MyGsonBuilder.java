/*
 * Builds a Gson instance that reads Integer, Double, Float and String values leniently. Each
 * deserializer works from the element's string form, so a JSON number and a numeric string give
 * the same result. An empty string becomes zero or "" instead of an error. Each createGson call
 * returns a new instance that shares no state.
 */
package com.liu.mframe.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class MyGsonBuilder {
    public Gson createGson(){
        // These four boxed types are final, so a hierarchy adapter here matches exactly those
        // types.
        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeHierarchyAdapter(Integer.class, new IntegerDeserializer());
        gsonBuilder.registerTypeHierarchyAdapter(Double.class, new DoubleDeserializer());
        gsonBuilder.registerTypeHierarchyAdapter(Float.class, new FloatDeserializer());
        gsonBuilder.registerTypeHierarchyAdapter(String.class, new StringDeserializer());
        return gsonBuilder.create();
    }

    /**
     * Examples: 42 or "42" gives 42, and "" gives 0. "4.5" throws NumberFormatException, because
     * parseInt accepts only whole numbers.
     */
    private class IntegerDeserializer implements JsonDeserializer<Integer>{
        @Override
        public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            int intval=0;
            if(json == null){
                return intval;
            }
            String jsonString = json.getAsString();
            if(jsonString.length() > 0){
                intval = Integer.parseInt(jsonString);
            }
            return Integer.valueOf(intval);
        }
    }

    /**
     * Examples: "3.14" gives 3.14, and "" gives 0.0. A non-numeric string throws
     * NumberFormatException.
     */
    private class DoubleDeserializer implements JsonDeserializer<Double>{
        @Override
        public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            double doubleVal=0.00;
            if(json == null){
                return doubleVal;
            }
            String jsonString = json.getAsString();
            if(jsonString.length() > 0){
                doubleVal = Double.parseDouble(jsonString);
            }
            return Double.valueOf(doubleVal);
        }
    }

    /**
     * Same rules as the Double case, at float precision: "" gives 0.0f.
     */
    private class FloatDeserializer implements JsonDeserializer<Float>{
        @Override
        public Float deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            float floatVal=0.00f;
            if(json == null){
                return floatVal;
            }
            String jsonString = json.getAsString();
            if(jsonString.length() > 0){
                floatVal = Float.parseFloat(jsonString);
            }
            return Float.valueOf(floatVal);
        }
    }

    /**
     * A JSON number is returned as its text, so 5 fills a String field with "5"; an empty string
     * stays "".
     */
    private class StringDeserializer implements JsonDeserializer<String>{
        @Override
        public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            String stringVal="";
            if(json == null){
                return stringVal;
            }
            stringVal = json.getAsString();
            if(stringVal.length() > 0){
                return stringVal;
            }
            return "";
        }
    }

}
