package com.sfsub.jsbridge.model

import com.sfsub.jsbridge.sharepopup.ShareScene

/**
 * The server's scene config, as Gson reads and writes it.
 */
data class SceneConfigInfo(val scenes: List<ShareScene>? = null)
