package tortafen.authsocial.vk

/**
 * VK sign-in config. VK reads its app id from the com_vk_sdk_AppId resource, so nothing is set
 * here.
 */
class VKConfig
