package cn.soldalix.groups.logic.transport.data;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 心得体会信息——组圈信息
 */
@JsonAdapter(PraxisGroupInfo.JsonFields.class)
public class PraxisGroupInfo extends GroupInfo {
    
    /**
     * Nested groups of the same type, which forms a tree. Null when the response has no children.
     */
    private List<PraxisGroupInfo> children;

    public List<PraxisGroupInfo> getChildren() {
        return children;
    }

    /** The nested groups (children). */
    public List<PraxisGroupInfo> getSubGroups() {
        return children;
    }

    public Long getUserId() {
        return userId;
    }

    // 从接口获得的用户id
    private Long userId;

    /**
     * Reads and writes a praxis group with its own children: GroupInfo's children, which they
     * hide, are left out, so the JSON key "children" names one field.
     */
    public static class JsonFields implements TypeAdapterFactory {
        private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return f.getDeclaringClass() == GroupInfo.class && "children".equals(f.getName());
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).create();

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            return GSON.getDelegateAdapter(this, type);
        }
    }
}
