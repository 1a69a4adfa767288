/*
 * Sends a GraphQL query named GetUserInfo that takes an access token and returns one user record,
 * using the Apollo client API. The token goes in through the variables object, which
 * composeRequestBody serializes next to the minified query text. On the way back, parse hands the
 * payload to SimpleOperationResponseParser, which calls responseFieldMapper to build Data, and
 * Data reads the nested GetUserInfo object field by field. Every read and write indexes
 * RESPONSE_FIELDS by position, so each array's order, its invoke reader and its marshaller must
 * stay in step.
 */
package com.alneren.core

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

data class GetUserInfoQuery(
   val accessToken: String) : Query<GetUserInfoQuery.Data, GetUserInfoQuery.Data, Operation.Variables> {
   @Transient
   private val variables: Operation.Variables = object : Operation.Variables {
      
   override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      put("accessToken", accessToken) 
   }
      
   // The written name must match the $accessToken variable declared in QUERY_DOCUMENT.
   override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { 
      it.writeString("accessToken", accessToken) 
   }
   }
   
   override fun queryDocument(): String = QUERY_DOCUMENT
   
   override fun variables(): Operation.Variables = this.variables
   
   override fun name(): OperationName = OPERATION_NAME
   
   override fun responseFieldMapper(): ResponseFieldMapper<Data> = object :
      ResponseFieldMapper<Data> {
      override fun map(responseReader: ResponseReader): Data = Data(responseReader)
   }
   
   /**
    * The other parse overloads funnel into this one: ByteString input is wrapped in an okio
    * Buffer, and a call without adapters uses ScalarTypeAdapters.DEFAULT.
    */
   override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
   
   override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)
   
   override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)
   
   override fun parse(byteString: ByteString): Response<Data> = parse(byteString, ScalarTypeAdapters.DEFAULT)
   
   /**
    * The first two overloads always include the query text and turn automatic persisted queries
    * off; only the three-argument form lets a caller set both flags.
    */
   override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString = OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = false,
      withQueryDocument = true,
      scalarTypeAdapters = scalarTypeAdapters
   )
   
   override fun composeRequestBody(): ByteString = OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = false,
      withQueryDocument = true,
      scalarTypeAdapters = ScalarTypeAdapters.DEFAULT
   )
   
   override fun composeRequestBody(
      autoPersistQueries: Boolean,
      withQueryDocument: Boolean,
      scalarTypeAdapters: ScalarTypeAdapters
   ): ByteString = OperationRequestBodyComposer.compose(
      operation = this,
      autoPersistQueries = autoPersistQueries,
      withQueryDocument = withQueryDocument,
      scalarTypeAdapters = scalarTypeAdapters
   )
   
   override fun operationId(): String = OPERATION_ID
   
   /**
    * Data is both the raw and the wrapped type here, so the value, or null, passes through
    * unchanged.
    */
   override fun wrapData(`data`: Data?): Data? = data
   
   companion object {
      const val OPERATION_ID: String =
         "6798e3052841fdb11f7ba6aba2e6f46bdae0e8bd35a145389bb163e54616e670"
      
      /**
       * trimMargin strips the leading "|" from each line before minifying, and ${'$'} yields a
       * literal dollar sign, so Kotlin does not treat $accessToken as string interpolation.
       */
      val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("""
      |query GetUserInfo(${'$'}accessToken:String!) {
      |  getUserInfo(accessToken: ${'$'}accessToken) {
      |    __typename
      |    userId
      |    name
      |    mobileNo
      |    email
      |    profilePic
      |  }
      |}
      """.trimMargin()
      )
      
      val OPERATION_NAME: OperationName = object : OperationName {
         override fun name(): String = "GetUserInfo"
      }
   }
   
   data class Data(
      val getUserInfo: GetUserInfo
   ) : Operation.Data {
      
      override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
            it.writeObject(RESPONSE_FIELDS[0], getUserInfo.marshaller())
         }
      
      companion object {
         /**
          * The single entry describes getUserInfo as a non-null object whose accessToken argument
          * refers to the query variable of that name, not to a fixed value.
          */
         private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forObject(
               """getUserInfo""", """getUserInfo""", 
               mapOf<String, Any>(
               "accessToken" to mapOf<String, Any>(
               "kind" to "Variable", 
               "variableName" to "accessToken"
               )
               ), false, null)
         )
         
         /**
          * The !! makes a null getUserInfo in the response throw a NullPointerException instead of
          * producing Data.
          */
         operator fun invoke(reader: ResponseReader): Data = Data(
            getUserInfo = reader.readObject<GetUserInfo>(RESPONSE_FIELDS[0]) { reader ->
               GetUserInfo(reader)
            }!!
         )
         
         fun Mapper(): ResponseFieldMapper<Data> = object : ResponseFieldMapper<Data> {
            override fun map(responseReader: ResponseReader): Data = invoke(responseReader)
         }
      }
   }
   
   /**
    * The "UserInfo" default for __typename applies only when an instance is built in code; invoke
    * always passes the value read from the response.
    */
   data class GetUserInfo(
      val __typename: String = "UserInfo",
      val userId: Int,
      val name: String,
      val mobileNo: String?,
      val email: String?,
      val profilePic: String
   ) {
      
      /**
       * Writes all six fields in RESPONSE_FIELDS order; mobileNo and email may be written as null.
       */
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
            it.writeString(RESPONSE_FIELDS[0], __typename)
            it.writeInt(RESPONSE_FIELDS[1], userId)
            it.writeString(RESPONSE_FIELDS[2], name)
            it.writeString(RESPONSE_FIELDS[3], mobileNo)
            it.writeString(RESPONSE_FIELDS[4], email)
            it.writeString(RESPONSE_FIELDS[5], profilePic)
         }
      
      companion object {
         /**
          * The boolean after the arguments marks a field as optional: only mobileNo and email are
          * true, matching their nullable String? types.
          */
         private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forString("""__typename""", """__typename""", null, false, null),
            ResponseField.forInt("""userId""", """userId""", null, false, null),
            ResponseField.forString("""name""", """name""", null, false, null),
            ResponseField.forString("""mobileNo""", """mobileNo""", null, true, null),
            ResponseField.forString("""email""", """email""", null, true, null),
            ResponseField.forString("""profilePic""", """profilePic""", null, false, null)
         )
         
         /**
          * The four required fields use !!, so a response missing any of __typename, userId, name
          * or profilePic throws. For example, a payload whose name is null fails here even when
          * every other field is present.
          */
         operator fun invoke(reader: ResponseReader): GetUserInfo = GetUserInfo(
            __typename = reader.readString(RESPONSE_FIELDS[0])!!,
            userId = reader.readInt(RESPONSE_FIELDS[1])!!,
            name = reader.readString(RESPONSE_FIELDS[2])!!,
            mobileNo = reader.readString(RESPONSE_FIELDS[3]),
            email = reader.readString(RESPONSE_FIELDS[4]),
            profilePic = reader.readString(RESPONSE_FIELDS[5])!!
         )
         
         fun Mapper(): ResponseFieldMapper<GetUserInfo> = object :
            ResponseFieldMapper<GetUserInfo> {
            override fun map(responseReader: ResponseReader): GetUserInfo = invoke(responseReader)
         }
      }
   }
}
