package co.valmera.app.ui.base

/**
 * Generic Resource class
 */
data class Resource<T>(@get:JvmName("statusValue") val status: ResourceStatus,
                       val data: T?,
                       @get:JvmName("errorValue") val error: Error? = null,
                       private val exception: Exception? = null) {

    /**
     * Returns the current status of the resource
     */
    fun getStatus() = status

    /**
     * Return [Error] in case status is [ResourceStatus.ERROR]
     */
    fun getError() = error

    /**
     * The two error overloads differ only in their first parameter. A call with no argument or an
     * untyped null is ambiguous, so name or type the argument. Building from an Exception leaves
     * getError() null.
     */
    companion object {

        /**
         * Creates a new [Resource] object with status [ResourceStatus.SUCCESS]
         * @param data is not optional
         */
        fun <T> success(data: T?) =
                Resource(ResourceStatus.SUCCESS, data)

        /**
         * Creates a new [Resource] object with status [ResourceStatus.ERROR]
         */
        fun <T> error(error: Error? = null,
                      data: T? = null) =
                Resource<T>(ResourceStatus.ERROR, data, error)

        /**
         * Creates a new [Resource] object with status [ResourceStatus.ERROR]
         */
        fun <T> error(exception: Exception? = null,
                      data: T? = null) =
                Resource<T>(ResourceStatus.ERROR, data, exception = exception)

        /**
         * Creates a new [Resource] object with status [ResourceStatus.LOADING]
         */
        fun <T> loading(data: T? = null) =
                Resource(ResourceStatus.LOADING, data)

    }

}
