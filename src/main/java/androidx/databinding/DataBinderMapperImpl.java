package androidx.databinding;

/**
 * The app-level mapper the data-binding plugin normally generates; DataBindingUtil loads it by
 * name. It joins the login and pay module mappers.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.valmero.prometronome.login.DataBinderMapperImpl());
        addMapper(new com.valmero.prometronome.pay.DataBinderMapperImpl());
    }
}
