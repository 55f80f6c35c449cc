package app.analytics.model

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, which default Gson settings leave out. age and age_range are plain
 * strings, passed as set.
 */
data class Social(

	@field:SerializedName("access_token")
	var accessToken: String? = null,

	@field:SerializedName("birthday")
	var birthday: String? = null,

	@field:SerializedName("age_range")
	var ageRange: String? = null,

	@field:SerializedName("gender")
	var gender: String? = null,

	@field:SerializedName("name")
	var name: String? = null,

	@field:SerializedName("nickname")
	var nickname: String? = null,

	@field:SerializedName("id")
	var id: String? = null,

	@field:SerializedName("first_name")
	var firstName: String? = null,

	@field:SerializedName("platform")
	var platform: String? = null,

	@field:SerializedName("email")
	var email: String? = null,

	@field:SerializedName("age")
    var age: String? = null
)
