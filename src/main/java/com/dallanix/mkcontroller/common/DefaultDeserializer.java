/*
 * Gson deserializer that turns any JSON element into plain Java values. JSON null becomes null,
 * booleans become Boolean, and strings become String. Numbers become Integer, Long or Double,
 * arrays become Object[], and objects become insertion-ordered maps. Nested elements are handed
 * back to the Gson context as Object.
 */
package com.dallanix.mkcontroller.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultDeserializer implements JsonDeserializer<Object> {
    @Override
    public Object deserialize(final JsonElement je,
                              final Type type,
                              final JsonDeserializationContext jdc)
            throws JsonParseException
    {
        if( je.isJsonNull() ) return null;

        if( je.isJsonPrimitive() ) {
            return handlePrimitive(je.getAsJsonPrimitive());
        }

        if( je.isJsonArray() ){
            return handleArray(je.getAsJsonArray(),jdc);
        }

        return handleObject(je.getAsJsonObject(),jdc);
    }

    private Object handleArray(final JsonArray array,final JsonDeserializationContext jdc){
        final Object[] arr = new Object[array.size()];
        for( int i = 0; i < arr.length; i++ )
            arr[i] = jdc.deserialize( array.get(i), Object.class);
        return arr;
    }

    private Object handleObject(final JsonObject object, final JsonDeserializationContext jdc){
        // LinkedHashMap keeps the keys in the order they appear in the JSON object.
        final Map<String,Object> map = new LinkedHashMap<String, Object>();
        for( final Map.Entry<String,JsonElement> entry : object.entrySet()){
            map.put(entry.getKey(), jdc.deserialize(entry.getValue(), Object.class));
        }
        return map;
    }

    private Object handlePrimitive(final JsonPrimitive prim){
        if( prim.isBoolean() ){
            return prim.getAsBoolean();
        } else if( prim.isString() ){
            return prim.getAsString();
        } else {
            final BigDecimal bigDec = prim.getAsBigDecimal();
            try {
                // toBigIntegerExact throws only when the number has a non-zero fractional part,
                // and that case falls through to double. Values like 2.0 still count as whole and
                // become Integer 2.
                bigDec.toBigIntegerExact();

                try {
                    // Whole numbers use Integer when they fit and Long otherwise. For example, 42
                    // gives Integer, 3000000000 gives Long, and 1.5 gives Double.
                    return bigDec.intValueExact();
                } catch(final ArithmeticException ignore){}
                return bigDec.longValue();
            } catch(final ArithmeticException ignore){}
            return bigDec.doubleValue();
        }
    }
}
