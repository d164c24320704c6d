/*
 * Gathers app-wide constants in a companion object, so callers read them as CONSTANTS.NAME without
 * creating an instance. They cover USB status and event strings, backup and download folder and
 * file names, media extension lists, intent action strings, and buffer and thumbnail sizes. Each
 * const val is inlined into the code that uses it at compile time, so changing a value means
 * rebuilding its callers. The array fields cannot be const, so each is a single shared instance.
 */
package com.dalvatia.tvremote.utils

class CONSTANTS {
    companion object {
        //USB
        const val USB_PERMISSION_NOT_GRANTED = "USB_PERMISSION_NOT_GRANTED"
        /**
         * Each status string equals the name of its own constant, so a logged or received value
         * maps straight back to that constant.
         */
        const val GET_CHECKSUM_CRC_BY_NAME = "GET_CHECKSUM_CRC_BY_NAME"
        const val UNSUPPORT_USB = "UNSUPPORT_USB"
        const val NO_CARD = "NO_CARD"
        const val NOT_MATCHED_USB = "NOT_MATCHED_USB"
        const val ATTACHED_USB = "ATTACHED_USB"
        const val ANALYZING_USB = "ANALYZING_USB"
        const val DETECT_USB_TYPE = "DETECT_USB_TYPE"
        const val DETECT_STORAGES = "DETECT_STORAGES"
        const val DETACHED_USB = "DETACHED_USB"
        const val DOWNLOAD_RESTORE_FILE = "DOWNLOAD_RESTORE_FILE"
        const val DOWNLOAD_DATA_BASE_FILE = "DOWNLOAD_DATA_BASE_FILE"
        const val DOWNLOAD_ENCRYTED_INFO = "DOWNLOAD_ENCRYTED_INFO"
        const val COMPLETE_WIFI_RESTORE = "COMPLETE_WIFI_RESTORE"
        const val APP_GO_TO_BACKGROUND = "APP_GO_TO_BACKGROUND"
        const val RETRY_PLUGIN = "RETRY_PLUGIN"
        const val HASH_FILE_FROM_USB = "HASH_FILE_FROM_USB"
        const val TAG = "USBDiscoveryModule"
        const val ERROR = "Error"
        /**
         * Arrays are mutable, so writing to an element changes the list that every reader sees.
         */
        val VENDOR_ID: Array<Int> = arrayOf(0x05e3, 0x058f, 0x048d, 0xabcd, 0x1e3d, 0x214b, 0x0781)
        const val HTTP_PORT = 9157

        //ENCRYPT
        const val ENCRYPT_SALT = "f8de33cb-c6c0-4c43-86d9-566fccce95de"
        const val FAT32 = "fat32"
        const val EXFAT = "exfat"
        //BACKUP
        const val BACKUP_FOLDER = ".backup"
        /**
         * This path repeats BACKUP_FOLDER as literal text, so renaming BACKUP_FOLDER does not move
         * this folder.
         */
        const val USB_TEMP_BACKUP_FOLDER = ".backup/.temp"
        const val BACKUP_FOLDER_OLD = "infinitikloudbackup"
        const val LICENSE_JSON_FILE = ".license.json"
        const val SETTINGS_JSON_FILE = ".settings.json"
        const val FACEBOOK_JSON_FILE = ".fb.json"
        const val ENCRYPT_JSON_FILE = ".encrypt.json"
        const val DATA_JSON_FILE = ".data.json"
        const val CONTACT_FOLDER = "tempContact"
        /**
         * 16384 bytes is 16 KiB.
         */
        const val BUFFER_SIZE = 16384
        const val NEW_LICENSE_JSON_FILE = ".lic.json"
        const val TEMP_FILE_ZIP = ".tmpZip"
        const val OPENIN_FOLDER = "tempOpenIn"
        const val TEMP_BACKUP_FOLDER = "tempBackup"
        const val TEMP_FILE = ".tmp"

        //DOWNLOAD
        const val DOWNLOAD = "Download"
        const val INFINITI_KLOUD_FOLDER = "InfinitiKloud"
        const val PREVIEW_IMG_TMP = "__tmp__"
        //EMERGENCY
        const val EMERGENCY_FOLDER = "emergency"
        const val EMERGENCY_DB = "db_"
        const val SCREEN_ON = "SCREEN_ON"
        const val CHUNK_SIZE = 50

        // LOCKBOX EXTENSION
        const val HIDDEN_JSON_FILE = ".hidden.json"

        /**
         * Extensions are lowercase with no leading dot. The entries match
         * FileExtension.imageExtension, but the two are kept separately.
         */
        val IMAGE_EXT: Array<String> = arrayOf("png", "jpg", "jpeg", "bmp", "gif", "webp", "ico")

        /**
         * The entries differ from FileExtension.videoExtension and include audio formats such as
         * mp3 and flac, so the two lists must be edited separately.
         */
        val VIDEO_EXT: Array<String> = arrayOf("mp4", "aac", "avi", "flac", "mp2", "mp3", "ogg", "3gp")

        const val LOCK = "__LOCK"


        //ConnectActivity
        const val FOUND_USB = "FOUND_USB"

        //Attack
        const val BEGIN_ROTATE = "BEGIN_ROTATE"

        //Share webserver
        const val SHARE_FOLDER = "tempShare"

        //SelectCastingFilesScreen
        const val GENERATED_THUMBNAIL = "GENERATED_THUMBNAIL"

        //Webview
        const val ACTION_USB_PERMISSION = "com.solverex.USB_PERMISSION"
        /**
         * Both AOA actions share the prefix of ACTION_USB_PERMISSION but are distinct strings, and
         * an intent filter matches exact action strings, so each must be registered to be
         * received.
         */
        const val ACTION_AOA_PERMISSION = "com.solverex.AOA_PERMISSION"
        const val ACTION_AOA_PERMISSION_2 = "com.solverex.AOA_PERMISSION_2"
        const val SHARE_FILE_REQUEST_CODE = 1

        /**
         * Width and height are equal, which gives a square 200 by 200 size.
         */
        const val THUMBNAIL_WIDTH = 200
        const val THUMBNAIL_HEIGHT = 200

        const val SCALE = 2;
    }
}
