/*
 * Gson body that names a Zendesk ticket by its string id and carries an optional comment. The id
 * is required and non-null; only the comment may be null.
 */
package a.c.n.c.support

import com.google.gson.annotations.SerializedName

class ZendeskTicketUpdateRequest(
        @SerializedName("id")
        var id: String,
        @SerializedName("comment")
        var comment: String?
) {
    override fun equals(other: Any?) = when {
        this === other -> true
        other is ZendeskTicketUpdateRequest -> id == other.id && comment == other.comment
        else -> false
    }

    /**
     * A null comment adds 0, leaving the hash as 31 * id.hashCode().
     */
    override fun hashCode() = 31 * id.hashCode() + (comment?.hashCode() ?: 0)

    override fun toString() = "ZendeskTicketUpdateRequest(id=$id, comment=$comment)"
}
