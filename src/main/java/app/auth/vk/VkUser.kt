/*
 * Holds one VK profile as read by UsersGetRequest and lets it travel through Android Parcels.
 * equals and hashCode are value-based and cover all ten fields. writeToParcel and
 * VkUserCreator.createFromParcel must handle the fields in the same order, or values land in the
 * wrong properties.
 */
package app.auth.vk

import android.os.Parcel
import android.os.Parcelable

class VkUser (val userId: Int = 0,
                val firstName: String = "",
                val lastName: String = "",
                val photo: String = "",
                val nickname: String = "",
                val screenName: String = "",
                val birthDate: String = "",
                val city: String = "",
                val photoMax: String = "",
                val deactivated: Boolean = false) : Parcelable {

    class VkUserCreator : Parcelable.Creator<VkUser> {
        /**
         * Reads the fields in exactly the order writeToParcel wrote them. The non-null assertions
         * hold because writeToParcel only writes non-null strings. Any nonzero byte decodes to
         * true.
         */
        override fun createFromParcel(source: Parcel) = VkUser(
            source.readInt(),
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readByte() != 0.toByte()
        )

        override fun newArray(size: Int): Array<out VkUser?> = arrayOfNulls(size)
    }

    companion object {
        /**
         * JvmField exposes this as a static field, so the Android Parcelable machinery can find
         * the creator under the name CREATOR.
         */
        @JvmField val CREATOR: VkUserCreator =
            VkUserCreator()
    }

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VkUser) return false

        if (userId != other.userId) return false
        if (firstName != other.firstName) return false
        if (lastName != other.lastName) return false
        if (photo != other.photo) return false
        if (nickname != other.nickname) return false
        if (screenName != other.screenName) return false
        if (birthDate != other.birthDate) return false
        if (city != other.city) return false
        if (photoMax != other.photoMax) return false
        if (deactivated != other.deactivated) return false

        return true
    }

    /**
     * Combines the fields in declaration order with the usual multiply-by-31 scheme, covering the
     * same fields equals compares, so equal users hash alike. deactivated adds 1 or 0.
     */
    override fun hashCode(): Int {
        var result = userId.hashCode()
        result = 31 * result + firstName.hashCode()
        result = 31 * result + lastName.hashCode()
        result = 31 * result + photo.hashCode()
        result = 31 * result + nickname.hashCode()
        result = 31 * result + screenName.hashCode()
        result = 31 * result + birthDate.hashCode()
        result = 31 * result + city.hashCode()
        result = 31 * result + photoMax.hashCode()
        result = 31 * result + (if (deactivated) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "VKUser(id=$userId, firstName=$firstName, lastName=$lastName, photo=$photo, nickname=$nickname, screen_name=$screenName, bdate=$birthDate, city=$city, photo_max=$photoMax, deactivated=$deactivated)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(userId)
        dest.writeString(firstName)
        dest.writeString(lastName)
        dest.writeString(photo)
        dest.writeString(nickname)
        dest.writeString(screenName)
        dest.writeString(birthDate)
        dest.writeString(city)
        dest.writeString(photoMax)
        // The Boolean is stored as one byte, 1 for true and 0 for false, because createFromParcel
        // reads it back with readByte.
        dest.writeByte((if (deactivated) 1 else 0).toByte())
    }
}
