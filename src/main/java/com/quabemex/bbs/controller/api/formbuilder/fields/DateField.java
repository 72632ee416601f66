package com.quabemex.bbs.controller.api.formbuilder.fields;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.quabemex.bbs.controller.api.formbuilder.FormNode;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a "yyyy-MM-dd" value that is kept inside the inclusive range mStartDate..mEndDate, but
 * only once both bounds are set and non-empty.
 */
public class DateField extends Field
{
    // -----------------------------------------------
    // ## DEFINITIONS
    // -----------------------------------------------
    private static final String TAG = "DateField";

    public static class API_KEYS
    {
        public static final String KEY_START_DATE   = "startDate";
        public static final String KEY_END_DATE     = "endDate";
    }


    // -----------------------------------------------
    // ## VARIABLES
    // -----------------------------------------------
    private String mStartDate;
    private String mEndDate;


    // -----------------------------------------------
    // ## CONSTRUCTORS
    // -----------------------------------------------
    public DateField() { }

    public DateField(Parcel parcel)
    {
        // super(parcel) calls the overridden setValue before the two bounds below are read. They
        // are still null then, so a value restored from a parcel is never clamped.
        super(parcel);
        mStartDate = parcel.readString();
        mEndDate = parcel.readString();
    }


    // -----------------------------------------------
    // ## PUBLIC METHODS
    // -----------------------------------------------
    /** Описание см. в классе {@link Field} */
    @Override
    public void mergeProperties(FormNode newField)
    {
        super.mergeProperties(newField);
        if(!(newField instanceof DateField)) return;
        DateField nf = (DateField) newField;

        // Проставляем крайние даты
        mStartDate = nf.getStartDate();
        // Bounds are copied even when null or empty, and that switches range checking off.
        mEndDate = nf.getEndDate();

        // Если поле было не инициализировано просто выходим
        if(getIsEmptyValue()) return;

        // Корректируем значение, если в новом диапазоне дат старое не валидно
        validateCurrValue();
    }

    @Override
    public void mergeValues(FormNode newField)
    {
        // This does not go through setValue. An out-of-range new value is rejected and the old one
        // kept, rather than being clamped to a bound.
        if(!(newField instanceof DateField)) return;

        // Создаем локальную переменную
        DateField nf = (DateField) newField;

        // Если у нового поля пустое значение, тогда даем диагностику
        if(nf.getIsEmptyValue())
        {
            QuabemexLogger.getInstance().log(TAG, "New field is empty");
            // An empty incoming value never overwrites the current one.
            return;
        }

        // Иначе, сохраняем старое значение
        String curFieldValue = mValue;

        // Проставляем новое значение
        mValue = nf.getValue();
        QuabemexLogger.getInstance().log(TAG, "New value: " + nf.getValue());

        // Валидируем новое значение
        boolean isFixed = validateCurrValue();

        // Если значение НЕ валидно, то восстанавливаем старое значение
        if(isFixed)
        {
            QuabemexLogger.getInstance().log(TAG, "New value isn't valid, reset");
            // Puts back the previous value, which may itself be null or empty.
            mValue = curFieldValue;
        }
    }

    @Override
    public void setValue(String value)
    {
        // Записываем дату
        super.setValue(value);

        // Проверяем дату на крайние границы
        validateCurrValue();
    }


    // -----------------------------------------------
    // ## PRIVATE METHODS
    // -----------------------------------------------
    private boolean validateCurrValue()
    {
        // Если крайние даты поля или его значение не заданы - выходим
        if(mEndDate             == null     ||
                mEndDate.isEmpty()  ||
                mStartDate          == null     ||
                mStartDate.isEmpty()    ||
                mValue              == null)
            return false;

        // Иначе пытаемся работать с датами
        try
        {
            // Создаем формат для дат
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            // Распарсиваем дату
            Date endDate = sdf.parse(mEndDate);
            Date startDate = sdf.parse(mStartDate);
            // A value that does not parse ends in the catch and stays as it is, reported as not
            // corrected.
            Date currDate = sdf.parse(mValue);

            // Если текущая дата больше даты конечной
            boolean result = false;
            // Both checks use the value parsed before any reassignment. If endDate precedes
            // startDate both fire, and the start bound wins because it is assigned last.
            if(currDate.getTime() > endDate.getTime())
            {
                mValue = mEndDate;
                // true means mValue was replaced by a bound. mergeValues relies on this to reject
                // out-of-range input.
                result = true;
            }

            // Если текущая дата меньше даты первой
            if(currDate.getTime() < startDate.getTime())
            {
                mValue = mStartDate;
                result = true;
            }

            // Возвращаем сообщение о правках
            return result;
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            QuabemexLogger.getInstance().log(TAG, "Validating value of DateField...");
            QuabemexLogger.getInstance().log(TAG, e);
        }

        // Возвращаем сообщение о том, что ничего не поправляли
        return false;
    }


    // -----------------------------------------------
    // ## GETTERS
    // -----------------------------------------------
    public String getStartDate()    {   return mStartDate;  }

    public String getEndDate()      {   return mEndDate;    }


    // -----------------------------------------------
    // ## AUX
    // -----------------------------------------------
    @Override
    public String toString()
    {
        return "## DateField '" + mFieldValue + "'; Dates range: " + mStartDate + "/" + mEndDate;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // Order must match DateField(Parcel): base fields, then start, then end.
        super.writeToParcel(parcel, i);
        parcel.writeString(mStartDate);
        parcel.writeString(mEndDate);
    }

    /** Метод проверки значения на наличие даты */
    public boolean getIsEmptyValue()
    {
        // null and "" both count as no date.
        return mValue == null || mValue.isEmpty();
    }


    /** Метод возвращает текущую дату в формате {@link Date} */
    @Nullable
    public Date getCurDate()
    {
        // Returns null when there is no value yet or it is not in "yyyy-MM-dd" form.
        if(mValue == null) return null;

        // Распарсиваем текущую дату
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        try
        {
            return sdf.parse(mValue);
        }
        catch (ParseException e) { }

        // Если не получилось распарсить возвращаем пустую дату
        return null;
    }


    // -----------------------------------------------
    // ## JSON
    // -----------------------------------------------
    @Override
    public void extractFromJSON(JSONObject json) throws JSONException
    {
        // The base class stores the value through setValue before the bounds are read below, so
        // the value is checked again once the range in this JSON is known.
        super.extractFromJSON(json);

        // Извлекаем диапазон дат
        mStartDate  = json.getString(API_KEYS.KEY_START_DATE);
        // Both bounds are required. A missing key throws JSONException after the base fields are
        // already assigned.
        mEndDate    = json.getString(API_KEYS.KEY_END_DATE);

        // Проверяем дату на крайние границы
        validateCurrValue();
    }

    @Override
    public JSONObject packToJSON()
    {
        // Формируем каркас (ключи базового поля)
        JSONObject json = super.packToJSON();

        try
        {
            // Добавляем даты (строки в формате yyyy-MM-dd)
            json.put(API_KEYS.KEY_START_DATE,   mStartDate);
            json.put(API_KEYS.KEY_END_DATE,     mEndDate);
        }
        catch (JSONException e) { e.printStackTrace(); QuabemexLogger.getInstance().log(TAG, "Packing to json..."); QuabemexLogger.getInstance().log(TAG, e);   }

        return json;
    }


    // -----------------------------------------------
    // ## PARCELABLE
    // -----------------------------------------------
    public static final Parcelable.Creator<DateField> CREATOR = new Parcelable.Creator<DateField>()
    {
        @Override
        public DateField createFromParcel(Parcel in) {
            return new DateField(in);
        }

        @Override
        public DateField[] newArray(int size) {
            return new DateField[size];
        }
    };
}
