/*
 * Holds one error text per language under two-letter JSON keys, for twelve languages. Parcelling
 * writes the twelve strings in a fixed order, and the Parcel constructor reads them back in that
 * same order. Getters for the first nine languages return the stored value, which may be null. The
 * last three getters return an empty string in place of null.
 */
package com.gallaza.gallazaSdk.SdkResponseModels.AutenticationResult;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ErrorMessage implements Parcelable {

    @SerializedName("en")
    @Expose
    private String en;
    @SerializedName("lt")
    @Expose
    private String lt;
    @SerializedName("ru")
    @Expose
    private String ru;
    @SerializedName("pl")
    @Expose
    private String pl;
    @SerializedName("ro")
    @Expose
    private String ro;
    @SerializedName("lv")
    @Expose
    private String lv;
    @SerializedName("fr")
    @Expose
    private String fr;
    @SerializedName("de")
    @Expose
    private String de;
    @SerializedName("it")
    @Expose
    private String it;
    @SerializedName("sv")
    @Expose
    private String sv;
    @SerializedName("es")
    @Expose
    private String es;
    @SerializedName("bg")
    @Expose
    private String bg;

    /**
     * Takes twelve positional String arguments, so the compiler cannot catch two swapped
     * languages; the order here matches the field order.
     */
    public ErrorMessage(String en, String lt, String ru, String pl, String ro, String lv, String fr, String de, String it, String sv, String es, String bg) {
        this.en = en;
        this.lt = lt;
        this.ru = ru;
        this.pl = pl;
        this.ro = ro;
        this.lv = lv;
        this.fr = fr;
        this.de = de;
        this.it = it;
        this.sv = sv;
        this.es = es;
        this.bg = bg;
    }

    /**
     * Because all twelve values are Strings, a read order that differs from writeToParcel raises
     * no error and silently gives texts to the wrong languages.
     */
    protected ErrorMessage(Parcel in) {
        en = in.readString();
        lt = in.readString();
        ru = in.readString();
        pl = in.readString();
        ro = in.readString();
        lv = in.readString();
        fr = in.readString();
        de = in.readString();
        it = in.readString();
        sv = in.readString();
        es = in.readString();
        bg = in.readString();
    }

    public static final Creator<ErrorMessage> CREATOR = new Creator<ErrorMessage>() {
        @Override
        public ErrorMessage createFromParcel(Parcel in) {
            return new ErrorMessage(in);
        }

        @Override
        public ErrorMessage[] newArray(int size) {
            return new ErrorMessage[size];
        }
    };

    /**
     * writeString accepts null and the matching readString returns null, so languages missing from
     * the JSON stay null after a round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(en);
        dest.writeString(lt);
        dest.writeString(ru);
        dest.writeString(pl);
        dest.writeString(ro);
        dest.writeString(lv);
        dest.writeString(fr);
        dest.writeString(de);
        dest.writeString(it);
        dest.writeString(sv);
        dest.writeString(es);
        dest.writeString(bg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This getter and the others through getIt return null when the JSON had no entry for that
     * language.
     */
    public String getEn() {
        return en;
    }

    public String getLt() {
        return lt;
    }

    public String getRu() {
        return ru;
    }

    public String getPl() {
        return pl;
    }

    public String getRo() {
        return ro;
    }

    public String getLv() {
        return lv;
    }

    public String getFr() {
        return fr;
    }

    public String getDe() {
        return de;
    }

    public String getIt() {
        return it;
    }

    /**
     * Unlike the getters above, this one and the next two return "" for a missing text: if the
     * JSON has no "sv" key, this returns "", not null.
     */
    public String getSv() {
        return sv == null ? "" : sv;
    }

    public String getEs() {
        return es == null ? "" : es;
    }

    public String getBg() {
        return bg == null ? "" : bg;
    }
}
