package app.auth.twitch

/**
 * The Twitch app's OAuth settings. extra holds further fields sent with the code exchange.
 */
class TwitchConfig {
    var clientId: String = ""
    var clientSecret: String = ""
    var redirectUri: String = ""
    var extra: HashMap<String, String> = hashMapOf()
}
