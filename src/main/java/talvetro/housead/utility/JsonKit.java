/*
 * Gson exclusion strategy that skips every field whose simple name is in the array given at
 * construction, whatever class declares it, and never skips a whole class.
 */
package talvetro.housead.utility;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.util.Arrays;
import java.util.List;

/**
 * Gson 解析时跳过给定名字的字段
 */
public class JsonKit implements ExclusionStrategy {

    private final List<String> mFieldNames;

    public JsonKit(String[] fieldNames) {
        mFieldNames = Arrays.asList(fieldNames);
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return mFieldNames.contains(f.getName());
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
