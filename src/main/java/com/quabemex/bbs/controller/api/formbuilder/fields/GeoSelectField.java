/*
 * Adds an integer level and a variant supplied by the user to the selector field. When the parsed
 * field has no variants but has a non-empty value and a display name, extractFromJSON builds a
 * one-variant list from those two strings. addUserVariant removes the earlier user variant before
 * appending the new one, then moves any variant keyed "other", in any case, to the end of the
 * list. The level is written after the inherited entries in both JSON and Parcel, and is read back
 * from the same position.
 */
package com.quabemex.bbs.controller.api.formbuilder.fields;

import android.os.Parcel;
import android.os.Parcelable;

import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoSelectField extends SelectorField
{
    // -----------------------------------------------
    // ## DEFINITIONS
    // -----------------------------------------------
    private static final String TAG = "GeoSelectField";

    public static class API_KEYS
    {
        public static final String KEY_LEVEL        = "level";
        public static final String KEY_USER_VARIANT = "userVariant";
        public static final String KEY_DISPLAY_NAME = "displayName";
    }


    // -----------------------------------------------
    // ## VARIABLES
    // -----------------------------------------------
    private int mLevel = 0;


    // -----------------------------------------------
    // ## CONSTRUCTORS
    // -----------------------------------------------
    public GeoSelectField() { }

    /**
     * The level is the last entry, read after everything SelectorField reads, matching
     * writeToParcel.
     */
    public GeoSelectField(Parcel parcel)
    {
        super(parcel);
        mLevel = parcel.readInt();
    }


    // -----------------------------------------------
    // ## AUX
    // -----------------------------------------------
    @Override
    public void extractFromJSON(JSONObject json) throws JSONException
    {
        // Inherited parsing runs first, so the value and the variant list it sets are in place for
        // the check below.
        super.extractFromJSON(json);

        // Если коллекция вариантов пуста и есть отображаемое имя
        if(getIsEmpty())
        {
            QuabemexLogger.getInstance().log(TAG, "Variants collection is Empty");

            // Without a non-empty value or the display name key, the list is left as the inherited
            // parsing set it.
            if(mValue != null && !mValue.isEmpty() && json.has(API_KEYS.KEY_DISPLAY_NAME))
            {
                // Читаем значение и отображаемое имя
                String key   = getValue();
                String value = json.optString(API_KEYS.KEY_DISPLAY_NAME);

                if(key != null && value != null)
                {
                    // Создаем опцию
                    Variant v = new Variant(key, value, true, true);

                    // Строим коллекцию опций и вносим опцию туда
                    mVariants = new ArrayList<>();
                    // A new list replaces whatever was there, so it holds exactly this one
                    // variant.
                    mVariants.add(v);

                    QuabemexLogger.getInstance().log(TAG, "Add custom variant: " + v);
                }
            }
        }

        // Проставляем уровень
        if(json.has(API_KEYS.KEY_LEVEL))
            mLevel = json.getInt(API_KEYS.KEY_LEVEL);
    }

    /**
     * Always writes the level, including the default 0; extractFromJSON leaves the level at 0 when
     * the key is absent.
     */
    @Override
    public JSONObject packToJSON()
    {
        JSONObject json = super.packToJSON();

        try
        {
            // Пушим уровень
            json.put(API_KEYS.KEY_LEVEL, mLevel);
        }
        catch (JSONException e) { e.printStackTrace(); QuabemexLogger.getInstance().log(TAG, "Packing to json..."); QuabemexLogger.getInstance().log(TAG, e); }

        return json;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // SelectorField's entries go first and the level last, the order the Parcel constructor
        // expects.
        super.writeToParcel(parcel, i);

        parcel.writeInt(mLevel);
    }

    @Override
    public String toString()
    {
        // With a null or empty list only the name is reported.
        if(mVariants == null || mVariants.size() == 0) return "## GeoSelectField '" + mName + "' without variants";

        String result = "## GeoSelectField '" + mName + "'; Variants:";

        for(Variant variant : mVariants)
        {
            result = result.concat("\n").concat(variant.toString());
        }

        return result;
    }


    // -----------------------------------------------
    // ## GETTERS
    // -----------------------------------------------
    public int getLevel()           {   return mLevel;          }


    // -----------------------------------------------
    // ## USER VARIANT
    // -----------------------------------------------
    public Variant getUserVariant()
    {
        // Returns the first variant flagged as from the user, or null if there is none; mVariants
        // must not be null, since the loop iterates it directly.
        for (Variant variant : mVariants)
        {
            // Если вариант от пользователя - возвращаем его
            if (variant.getIsFromUser())
                return variant;
        }

        return null;
    }

    /**
     * Removes only the first user variant found.
     */
    public void removeUserVariant()
    {
        // Находим предыдущий вариант от пользователя
        Variant prevUserVariant = getUserVariant();

        // Если вариант от пользователя существует - удаляем
        if(prevUserVariant != null)
        {
            QuabemexLogger.getInstance().log(TAG, "Remove previous user select");
            mVariants.remove(prevUserVariant);
        }
    }

    /**
     * The old user variant is removed before the new one is appended, so getUserVariant cannot
     * return the old one ahead of the new one.
     */
    public void addUserVariant(Variant variant)
    {
        QuabemexLogger.getInstance().log(TAG, "Add user variant: " + variant);

        // удаляем пользовательский вариант, если он существует
        removeUserVariant();

        // добавляем новый пользовательский вариант
        mVariants.add(variant);

        // если новый пользовательский вариант должен быть выбран - выбираем его
        if(variant.getIsSelected())
        {
            QuabemexLogger.getInstance().log(TAG, "Select this user variant");
            select(variant);
        }

        // Перемещаем вариант "other" в конец
        Variant other = null;
        // The key match ignores case, e.g. "Other" matches; getKey must not return null for any
        // variant, or equalsIgnoreCase throws.
        for (Variant v: mVariants)
        {
            if (v.getKey().equalsIgnoreCase("other"))
            {
                other = v;
                break;
            }
        }

        if (other != null)
            moveVariantToTheEnd(other);

    }


    // -----------------------------------------------
    // ## INTERNAL
    // -----------------------------------------------
    public static final Parcelable.Creator<GeoSelectField> CREATOR = new Parcelable.Creator<GeoSelectField>()
    {

        @Override
        public GeoSelectField createFromParcel(Parcel parcel) {
            return new GeoSelectField(parcel);
        }

        @Override
        public GeoSelectField[] newArray(int i) {
            return new GeoSelectField[i];
        }
    };

    /**
     * Swaps rather than shifts, e.g. [A, other, B, U] becomes [A, U, B, other], so the last
     * variant takes v's old place; if v is not in the list, indexOf gives -1 and Collections.swap
     * throws IndexOutOfBoundsException.
     */
    public void moveVariantToTheEnd(Variant v)
    {
        int oldPosition = mVariants.indexOf(v);
        // Swap
        Collections.swap(mVariants, oldPosition, mVariants.size()-1);
    }

}
