/*
 * Holds one form field read from a JSON object, writes it back to JSON and to an Android Parcel,
 * and takes updated properties or a new value from a newer copy of the same field. extractFromJSON
 * and the Parcel constructor both store the value through setValue, so a subclass override of
 * setValue runs while the field is loading. Both also derive mInputType again from the raw type
 * string through the static lowercase table. writeToParcel and the Parcel constructor must keep
 * the same entry order. FieldsFactory picks the Field subclass for an input type and falls back to
 * Field itself.
 */
package com.quabemex.bbs.controller.api.formbuilder.fields;

import android.os.Parcel;
import android.os.Parcelable;

import com.quabemex.bbs.controller.api.formbuilder.FormNode;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for the field kinds; the subclasses shown call the super method first and then append their
 * own JSON keys or Parcel entries after the inherited ones.
 */
public class Field implements FormNode
{
    // ------------------------------------------------
    // ## STATICS
    // ------------------------------------------------
    protected static final String TAG = "Field";

    /**
     * Each constant needs a matching lowercase string in API_KEYS and an entry in sTypesMap,
     * otherwise getInputType returns null for it.
     */
    public enum InputType
    {
        Calendar,
        GeoSelect,
        HeightInput,
        Hidden,
        MultiSelect,
        ObjectSelect,
        Password,
        PaymentMethodSelect,
        Phone,
        RangeSelect,
        SinglePhotoSelect,
        SingleSelect,
        MappedSingleSelect,
        SingleSelectWithParent,
        Switcher,
        Text,
        TextArea,
        WeightInput
    }

    /**
     * The lowercase type strings are the keys of sTypesMap; the remaining keys name the entries
     * that extractFromJSON reads and packToJSON writes.
     */
    public static class API_KEYS
    {
        public static final String KEY_INPUT_TYPE_CALENDAR                      = "calendar";
        public static final String KEY_INPUT_TYPE_GEOSELECT                     = "geoselect";
        public static final String KEY_INPUT_TYPE_HEIGHTINPUT                   = "heightinput";
        public static final String KEY_INPUT_TYPE_HIDDEN                       = "hidden";
        public static final String KEY_INPUT_TYPE_MULTISELECT                   = "multiselect";
        public static final String KEY_INPUT_TYPE_OBJECTSELECT                  = "objectselect";
        public static final String KEY_INPUT_TYPE_PASSWORD                      = "password";
        public static final String KEY_INPUT_TYPE_PAYMENTMETHODSELECT           = "paymentmethodselect";
        public static final String KEY_INPUT_TYPE_PHONE                         = "phone";
        public static final String KEY_INPUT_TYPE_RANGESELECT                   = "rangeselect";
        public static final String KEY_INPUT_TYPE_SINGLEPHOTOSELECT             = "singlephotoselect";
        public static final String KEY_INPUT_TYPE_SINGLESELECT                  = "singleselect";
        public static final String KEY_INPUT_TYPE_MAPPED_SINGLESELECT           = "mappedsingleselect";
        public static final String KEY_INPUT_TYPE_SINGLESELECTWITHPARENT        = "singleselectwithparent";
        public static final String KEY_INPUT_TYPE_SWITCHER                      = "switcher";
        public static final String KEY_INPUT_TYPE_TEXT                          = "text";
        public static final String KEY_INPUT_TYPE_TEXTAREA                      = "textarea";
        public static final String KEY_INPUT_TYPE_WEIGHTINPUT                   = "weightinput";

        public static final String  KEY_FIELD           = "field";
        public static final String  KEY_NAME            = "name";
        public static final String  KEY_INPUT_TYPE      = "inputType";
        /**
         * The JSON key is "enable"; reading and writing both use this constant, so they stay in
         * step.
         */
        public static final String  KEY_ENABLED         = "enable";
        public static final String  KEY_DESCRIPTION     = "desc";
        public static final String  KEY_VALUE           = "value";
        /**
         * Optional on input: extractFromJSON reads it only when present, and packToJSON writes it
         * only when the error text is non-empty.
         */
        public static final String  KEY_ERROR_TEXT      = "error";
    }


    // ------------------------------------------------
    // ## VARIABLES
    // ------------------------------------------------
    // Параметры поля
    protected String    mName;
    protected boolean   mEnabled;
    protected String    mDescription;
    /**
     * Subclasses read and replace this directly, while outside code goes through setValue so that
     * an override can check the new value.
     */
    protected String    mValue;
    protected String    mErrorText;

    // Тип поля
    protected InputType mInputType;
    /**
     * Kept as received, so it round-trips through JSON and Parcel unchanged even when it maps to
     * no InputType.
     */
    protected String    mInputTypeString;

    // Текст для отправки на сервер
    protected String mFieldValue;


    // ------------------------------------------------
    // ## CONSTRUCTORS
    // ------------------------------------------------
    public Field() { }

    /**
     * Every key except the error text is required; getString and getBoolean throw JSONException on
     * a missing key, leaving the fields set before it in place.
     */
    @Override
    public void extractFromJSON(JSONObject json) throws JSONException
    {
        // Проставляем значения
        mFieldValue         = json.getString(API_KEYS.KEY_FIELD);
        mName               = json.getString(API_KEYS.KEY_NAME);
        mInputTypeString    = json.getString(API_KEYS.KEY_INPUT_TYPE);
        mEnabled            = json.getBoolean(API_KEYS.KEY_ENABLED);
        mDescription        = json.getString(API_KEYS.KEY_DESCRIPTION);
        // setValue can be overridden, and DateField's version checks its range here, before its
        // own bounds have been read from this JSON.
        setValue(json.getString(API_KEYS.KEY_VALUE));

        // Проставляем тип поля
        mInputType = getInputType(mInputTypeString);

        // Проверяем наличие ошибки
        if(json.has(API_KEYS.KEY_ERROR_TEXT))
            mErrorText = json.getString(API_KEYS.KEY_ERROR_TEXT);
    }

    /**
     * Writes the keys extractFromJSON reads, taking the value from getValue so a subclass override
     * decides what is sent; on JSONException the error is logged and the partly filled object is
     * still returned.
     */
    @Override
    public JSONObject packToJSON()
    {
        JSONObject json = new JSONObject();

        try
        {
            json.put(API_KEYS.KEY_FIELD, mFieldValue);
            json.put(API_KEYS.KEY_NAME,  mName);
            json.put(API_KEYS.KEY_INPUT_TYPE,   mInputTypeString);
            json.put(API_KEYS.KEY_ENABLED,      mEnabled);
            json.put(API_KEYS.KEY_DESCRIPTION,  mDescription);
            json.put(API_KEYS.KEY_VALUE, getValue());

            // Если поле в ошибке, тогда добавляем ошибку
            if(getIsInErrorState())
                json.put(API_KEYS.KEY_ERROR_TEXT,  mErrorText);
        }
        catch (JSONException e) { e.printStackTrace(); QuabemexLogger.getInstance().log(TAG, "Packing field to the JSON..."); QuabemexLogger.getInstance().log(TAG, e); }

        return json;
    }


     // ------------------------------------------------
    // ## AUX
    // ------------------------------------------------
    @Override
    public void mergeProperties(FormNode newField)
    {
        // Прерываем, если тип не совпадает
        if(!(newField instanceof Field)) return;
        // Only description, name, enabled flag and error text are copied; the value, field key and
        // input type stay as they were.
        Field field = (Field) newField;

        // Мержим все свойства кроме value
        mDescription    = field.getDescription();
        mName           = field.getName();
        mEnabled        = field.getEnabled();

        // Replaced even when the new text is null, which clears an earlier error.
        mErrorText = field.getErrorText();
    }

    /**
     * Takes only the other node's value, through setValue, so any subclass check applies to it.
     */
    @Override
    public void mergeValues(FormNode newField)
    {
        // Прерываем, если тип не совпадает
        if(!(newField instanceof Field)) return;
        Field field = (Field) newField;

        // Проставляем только value
        setValue(field.getValue());
    }

    /**
     * Compatibility depends only on the resolved InputType; name, field key and value are not
     * compared.
     */
    @Override
    public boolean getIsItCompatibleNode(FormNode newNode)
    {
        // Если ноды разного типа (как бы это программно не проверялось), возвращаем фолз
        if(!(newNode instanceof Field)) return false;

        // Кастим и проверяем поля
        Field newField = (Field) newNode;

        // Сравниваем тип поля
        if(!getInputType().equals(newField.getInputType()))
        {
            QuabemexLogger.getInstance().log(TAG, "New field have another input type");
            return false;
        }

        return true;
    }

    /**
     * Always returns false: a plain field replaces nothing under any key.
     */
    @Override
    public boolean replaceField(String key, FormNode newNode) { return false; }

    /**
     * Once cleared, getIsInErrorState turns false and packToJSON stops writing the error key.
     */
    public void resetErrorState()
    {
        if(getIsInErrorState())  mErrorText = null;
    }

    /**
     * An empty error string counts as no error, the same as null.
     */
    public boolean getIsInErrorState() { return mErrorText != null && !mErrorText.isEmpty(); }

    @Override
    public int describeContents() { return 0; }

    /**
     * Case-insensitive because the input is lowercased first, e.g. "Calendar" becomes "calendar"
     * and maps to InputType.Calendar; an unknown string gives null, and a null string throws
     * NullPointerException on toLowerCase.
     */
    protected static InputType getInputType(String typeStr)
    {
        InputType inputType = null;

        if(sTypesMap.containsKey(typeStr.toLowerCase()))
            inputType = sTypesMap.get(typeStr.toLowerCase());

        return inputType;
    }


    // ------------------------------------------------
    // ## GETTERS
    // ------------------------------------------------
    public String   getErrorText()      {   return mErrorText;      }

    public String   getName()           {   return mName;           }

    public String   getDescription()    {   return mDescription;    }

    public boolean  getEnabled()        {   return mEnabled;        }

    public InputType getInputType()     {   return mInputType;      }

    public String getFieldValue()       {   return mFieldValue;     }

    public String getValue() { return mValue; }

    /**
     * Trims surrounding whitespace, e.g. "  abc " gives "abc"; a null value stays null.
     */
    public Object getValueObject() {
        return getValue() != null ? getValue().trim() : null;
    }

    // ------------------------------------------------
    // ## SETTERS
    // ------------------------------------------------
    public void setValue(String newValue) { mValue = newValue; }


    // ------------------------------------------------
    // ## PARCEL
    // ------------------------------------------------
    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // Order is field key, name, type string, enabled, description, value, error text, and the
        // Parcel constructor reads them back in exactly this order; the boolean is stored as int 1
        // or 0.
        parcel.writeString(mFieldValue);
        parcel.writeString(mName);
        parcel.writeString(mInputTypeString);
        parcel.writeInt(mEnabled ? 1 :0);
        parcel.writeString(mDescription);
        // Uses getValue rather than mValue, so a subclass override decides what is stored.
        parcel.writeString(getValue());

        parcel.writeString(mErrorText);
    }

    @Override
    public String toString()
    {
        return  "## Field '" + mFieldValue + "'; InputType: " + mInputTypeString + "/" + mInputType;
    }

    /**
     * mInputType is not stored; it is derived again from the string, so an unknown type string
     * comes back as null, just as it was before writing.
     */
    public Field(Parcel parcel)
    {
        mFieldValue         = parcel.readString();
        mName               = parcel.readString();
        mInputTypeString    = parcel.readString();
        mEnabled            = parcel.readInt() == 1;
        mDescription        = parcel.readString();
        // setValue can be overridden, so a subclass may act on the value here while its own Parcel
        // entries are not yet read back.
        setValue(parcel.readString());

        // Проставляем тип поля
        mInputType = getInputType(mInputTypeString);

        mErrorText = parcel.readString();
    }

    /**
     * Recreates a plain Field; each subclass declares its own CREATOR so that its own constructor
     * runs.
     */
    public static final Parcelable.Creator<Field> CREATOR = new Parcelable.Creator<Field>()
    {
        @Override
        public Field createFromParcel(Parcel in) {
            return new Field(in);
        }

        @Override
        public Field[] newArray(int size) {
            return new Field[size];
        }
    };


    // -----------------------------------------------
    // ## INTERNAL
    // -----------------------------------------------
    private static HashMap<String, InputType> sTypesMap = new HashMap<>();
    /**
     * The keys must stay lowercase because getInputType lowercases its input before the lookup.
     */
    static
    {
        sTypesMap.put(API_KEYS.KEY_INPUT_TYPE_CALENDAR,                 InputType.Calendar);
        sTypesMap.put(API_KEYS.KEY_INPUT_TYPE_GEOSELECT,                InputType.GeoSelect);
        sTypesMap.put(API_KEYS.KEY_INPUT_TYPE_HEIGHTINPUT,              InputType.HeightInput);
        sTypesMap.put(API_KEYS.KEY_INPUT_TYPE_HIDDEN,                   InputType.Hidden);
        sTypesMap.put(API_KEYS.KEY_INPUT_TYPE_MULTISELECT,              InputType.MultiSelect);
        sTypesMap.put(API_KEYS.KEY_INPUT_TYPE_OBJECTSELECT,             InputType.ObjectSelect);
        sTypesMap.put(API_KEYS.KEY_INPUT_TYPE_PASSWORD,                 InputType.Password);
        sTypesMap.put(API_KEYS.KEY_INPUT_TYPE_PAYMENTMETHODSELECT,      InputType.PaymentMethodSelect);
        sTypesMap.put(API_KEYS.KEY_INPUT_TYPE_PHONE,                    InputType.Phone);
        sTypesMap.put(API_KEYS.KEY_INPUT_TYPE_RANGESELECT,              InputType.RangeSelect);
        sTypesMap.put(API_KEYS.KEY_INPUT_TYPE_SINGLEPHOTOSELECT,        InputType.SinglePhotoSelect);
        sTypesMap.put(API_KEYS.KEY_INPUT_TYPE_SINGLESELECT,             InputType.SingleSelect);
        sTypesMap.put(API_KEYS.KEY_INPUT_TYPE_MAPPED_SINGLESELECT,      InputType.MappedSingleSelect);
        sTypesMap.put(API_KEYS.KEY_INPUT_TYPE_SINGLESELECTWITHPARENT,   InputType.SingleSelectWithParent);
        sTypesMap.put(API_KEYS.KEY_INPUT_TYPE_SWITCHER,                 InputType.Switcher);
        sTypesMap.put(API_KEYS.KEY_INPUT_TYPE_TEXT,                     InputType.Text);
        sTypesMap.put(API_KEYS.KEY_INPUT_TYPE_TEXTAREA,                 InputType.TextArea);
        sTypesMap.put(API_KEYS.KEY_INPUT_TYPE_WEIGHTINPUT,              InputType.WeightInput);
    }

    /** Хелпер для выбора класса поля по его типу */
    public static class FieldsFactory
    {
        /**
         * The three select types share SelectorField; any type not listed, such as Text or Phone,
         * uses Field itself, and a null type gives null.
         */
        public static Class<? extends Field> getFieldClass(InputType type)
        {
            if(type == null) return null;

            switch (type)
            {
                case Calendar:              return DateField.class;
                case Switcher:              return SwitcherField.class;
                case RangeSelect:           return RangeField.class;
                case MultiSelect:
                case SingleSelect:
                case SingleSelectWithParent:return SelectorField.class;
                case MappedSingleSelect:    return MappedSelectorField.class;

                case GeoSelect:             return GeoSelectField.class;

                default : return Field.class;
            }
        }

        /**
         * Goes through the same case-insensitive table, so "CALENDAR" gives DateField.class; an
         * unknown string resolves to a null type and so returns null.
         */
        public static Class<? extends Field> getFieldClass(String typeName)
        {
            InputType type = getInputType(typeName);
            return getFieldClass(type);
        }
    }
}
