/*
 * Sticker-pack metadata. It is built either from explicit values for bundled packs or from a
 * server JSON object, and it travels between components as a Parcelable. The JSON constructor
 * tolerates missing or malformed fields by falling back to defaults. writeToParcel() and CREATOR
 * must stay in the same field order, or values come back in the wrong fields.
 */
package com.calvotor.style.daguerre.text.pgtext;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerInfo implements Parcelable {
    public static final int LOCK_NO_NEED_AD = 0;
    public static final int LOCK_NEED_AD = 1;
    public String mId;
    public String mName;
    /**
     * Used as the background whenever no color is given or the JSON color cannot be parsed.
     */
    public int mStickerBg = 0xffffff;
    public String packageName;
    public int mIconId;
    public boolean mIsInstalled = false;
    public boolean mIsLocalSticker;
    public boolean mIsNewSitcker;

    //custom sticker info
    public int serverId;
    public int versionCode;
    public HashMap<String, String> displayNameMap = new HashMap<>();
    public String mLogoUrl;
    public String mZipUrl;
    public int order;
    public long createTime;
    public String[] elementsNames;
    public int lock;

    public StickerInfo() {

    }

    /**
     * Constructor for bundled packs. The server-only fields keep their Java defaults.
     */
    public StickerInfo(String id, String name, String packageName, int stickerBg,
                       int iconId,
                       boolean isInstalled,
                       boolean isLocalSticker,
                       boolean isNewSticker) {
        mId = id;
        mName = name;
        mStickerBg = stickerBg;
        this.packageName = packageName;
        mIconId = iconId;
        mIsInstalled = isInstalled;
        mIsLocalSticker = isLocalSticker;
        mIsNewSitcker = isNewSticker;
    }

    /**
     * Missing keys fall back to defaults: version, order and createTime become -1, and isNew,
     * isLocal and lock become 0.
     */
    public StickerInfo(JSONObject jsonObject) {
        // The id and packageName both come from the same "packageName" key.
        mId = jsonObject.optString("packageName");
        serverId = jsonObject.optInt("id");
        versionCode = jsonObject.optInt("version", -1);
        String backgroundColor = jsonObject.optString("backgroundColor");
        try {
            // parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB". A missing or unrecognized
            // value throws, and the catch restores the default.
            mStickerBg = Color.parseColor(backgroundColor);
        } catch (Exception e) {
            mStickerBg = 0xffffff;
        }
        packageName = jsonObject.optString("packageName");
        // Any positive number counts as true. For example, "isNew": 2 sets the flag, while 0 or a
        // missing key does not.
        mIsNewSitcker = jsonObject.optInt("isNew", 0) > 0;
        mIsLocalSticker = jsonObject.optInt("isLocal", 0) > 0;
        mLogoUrl = jsonObject.optString("logo");
        if (mIconId > 0) {
            mLogoUrl = "";
        }
        mZipUrl = jsonObject.optString("zip");
        order = jsonObject.optInt("order", -1);
        createTime = jsonObject.optLong("createTime", -1);
        // A missing key gives 0, which matches LOCK_NO_NEED_AD.
        lock = jsonObject.optInt("lock", 0);
        // optString turns a nested array into its JSON text, which is parsed again here. A missing
        // key raises JSONException, which is caught, leaving the map empty.
        String displayNameStr = jsonObject.optString("displayName");
        try {
            JSONArray displayNameArray = new JSONArray(displayNameStr);
            if (displayNameArray != null) {
                for (int i = 0; i < displayNameArray.length(); i++) {
                    JSONObject nameObj = displayNameArray.optJSONObject(i);
                    // Entries without a language are dropped. For example,
                    // [{"lang":"en","name":"Hearts"},{"name":"x"}] yields only en → Hearts.
                    if (nameObj != null && !TextUtils.isEmpty(nameObj.optString("lang"))) {
                        displayNameMap.put(nameObj.optString("lang"), nameObj.optString("name"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String elementsStr = jsonObject.optString("elements");
        try {
            JSONArray elementsArray = new JSONArray(elementsStr);
            if (elementsArray != null && elementsArray.length() > 0) {
                // The array keeps one slot per element. Entries that are not objects stay null:
                // [{"name":"a"},5] gives ["a", null]. An empty or unparseable value leaves
                // elementsNames null.
                elementsNames = new String[elementsArray.length()];
                for (int i = 0; i < elementsArray.length(); i++) {
                    JSONObject elementsJsonObj = elementsArray.optJSONObject(i);
                    if (elementsJsonObj != null) {
                        elementsNames[i] = elementsJsonObj.optString("name");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private int convertHexStringToInt(String hexStr) {
        String[] arrHexStr = hexStr.split("x");
        return Integer.parseInt( arrHexStr.length == 2 ? arrHexStr[1] : hexStr, 16);
    }

    public int getStickerBg() {
        return mStickerBg;
    }

    public void setStickerBg(int stickerBg) {
        this.mStickerBg = stickerBg;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getIconId() {
        return mIconId;
    }

    public void setIconId(int iconId) {
        this.mIconId = iconId;
    }

    public boolean isInstalled() {
        return mIsInstalled;
    }

    public void setIsInstalled(boolean insInstalled) {
        mIsInstalled = insInstalled;
    }

    public boolean isLocalSticker() {
        return mIsLocalSticker;
    }

    public void setIsNewSitcker(boolean isNewSitcker) {
        mIsNewSitcker = isNewSitcker;
    }

    public boolean isNewSitcker() {
        return mIsNewSitcker;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // CREATOR reads these values back in exactly this order. Any change here must be mirrored
        // there.
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeInt(mStickerBg);
        dest.writeInt(mIconId);
        dest.writeByte((byte) (mIsInstalled ? 1 : 0));
        dest.writeByte((byte) (mIsLocalSticker ? 1 : 0));
        dest.writeByte((byte) (mIsNewSitcker ? 1 : 0));
        dest.writeInt(versionCode);
        dest.writeString(packageName);
        dest.writeMap(displayNameMap);
        dest.writeString(mLogoUrl);
        dest.writeString(mZipUrl);
        dest.writeInt(order);
        dest.writeLong(createTime);
    }

    public static final Creator<StickerInfo> CREATOR = new Creator<StickerInfo>() {
        @Override
        public StickerInfo createFromParcel(Parcel in) {
            StickerInfo info = new StickerInfo();
            info.mId = in.readString();
            info.mName = in.readString();
            info.mStickerBg = in.readInt();
            info.mIconId = in.readInt();
            info.mIsInstalled = in.readByte() != 0;
            info.mIsLocalSticker = in.readByte() != 0;
            info.mIsNewSitcker = in.readByte() != 0;
            info.versionCode = in.readInt();
            info.packageName = in.readString();
            // This restores the display-name map written by writeMap above.
            info.displayNameMap = in.readHashMap(HashMap.class.getClassLoader());
            info.mLogoUrl = in.readString();
            info.mZipUrl = in.readString();
            info.order = in.readInt();
            info.createTime = in.readLong();
            return info;
        }

        @Override
        public StickerInfo[] newArray(int size) {
            return new StickerInfo[size];
        }
    };
}
