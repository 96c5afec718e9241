/*
 * Pairs a server index with its integer API result and a parsed response, which may be null.
 */
package lookup.result

import com.galsario.lookup.json.BaseResponse

data class ServerResult(val serverIndex: Int, val apiResult: Int, val response: BaseResponse?) {
    override fun toString(): String {
        return "Result(serverIndex=$serverIndex, apiResult=$apiResult, response=$response)"
    }
}
