/*
 * Builds Model subclasses from JSON by reflection. Each field annotated with ModelMeta names a
 * JSON key, and that key's value is passed to the matching public setter. Any failure yields null
 * instead of a partly filled object.
 */
package com.calrolin.android.model;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * 父类的工厂
 *
 */
public class ModelFactory {

    /**
     * 通过设定的注解查找内容并且存储
     *
     * @param j
     * @param cls
     * @return
     */
    public static Model createByJson(JSONObject j, Class<? extends Model> cls) {

        Model model = null;

        try {
            // getDeclaredFields returns only the class's own fields, so annotated fields in a
            // superclass are not filled.
            Field[] fields = cls.getDeclaredFields();
            model = cls.newInstance();
            model.setStr(j.toString());
            for (Field field : fields) {
                // 判断是否加入了注解
                if (field.isAnnotationPresent(ModelMeta.class)) {
                    ModelMeta meta = field.getAnnotation(ModelMeta.class);
                    String jsonKey = meta.value();
                    if (!j.has(jsonKey)) {
                        // One missing annotated key rejects the whole object with null.
                        return null;
                    }

                    // The setter name capitalises the field's first letter and takes the field's
                    // exact type, so field gross of type String needs a public setGross(String). A
                    // missing setter, or a JSON value of another type, throws, and the result
                    // becomes null.
                    Method m = cls.getMethod(
                            "set" + field.getName().substring(0, 1).toUpperCase()
                                    + field.getName().substring(1),
                            Class.forName(field.getType().getName()));
                    m.invoke(model, j.get(jsonKey));

                }
            }

        } catch (Exception e) {
            model = null;
            e.printStackTrace();
        }

        return model;
    }

    /**
     * 通过 json字符串 创建
     *
     * @param jsonStr      json内容
     * @param targetModule 目标对象
     * @return Model 父类
     */
    public static Model createByJsonStr(String jsonStr, Class<? extends Model> targetModule) {
        Model m = null;
        try {
            JSONObject j = new JSONObject(jsonStr);
            m = ModelFactory.createByJson(j, targetModule);

        } catch (Exception e) {
            // Errors are printed and the result is null.
            e.printStackTrace();
            m = null;
        }
        return m;
    }

}
