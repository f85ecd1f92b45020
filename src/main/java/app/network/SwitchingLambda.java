package app.network;

import android.webkit.WebView;

import app.attest.ResponseCallback;
import app.splash.ShellManualInstallTask;
import app.text.TextTemplate;
import com.lorvevel.club.MainActivity;
import com.lorvevel.club.network.http.ShellVersionCheckResponse;
import com.lorvevel.club.ui.SplashActivity;

import functions.Callback;
import lambdas.KotlinLambda;
import scopes.LifecycleScopes;
import core.KotlinUnit;
import collections.DefaultMaps;
import kinds.JsonKinds;
import kinds.StructureKinds;
import support.Closeables;
import kotlinx.serialization.json.Json;
import jsonutil.JsonHelpers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import platform.Coroutines;
import kotlinx.serialization.descriptors.SerialDescriptor;
import intrinsics.KotlinIntrinsics;
import kotlinx.serialization.json.JsonNames;

/**
 * One class with several behaviours chosen by switching_field. The meaning of $message and $idx
 * depends on that value.
 */
public final class SwitchingLambda extends KotlinLambda implements Callback {
    public final Object $idx;
    public final Object $message;
    public final int switching_field;

    public SwitchingLambda(Object message, int kind, Object idx) {
        super(0);
        this.switching_field = kind;
        this.$message = message;
        this.$idx = idx;
    }

    /**
     * This constructor fixes kind 2, a class descriptor named "kotlin.Unit" built from the
     * template.
     */
    public SwitchingLambda(TextTemplate textTemplate) {
        super(0);
        this.switching_field = 2;
        this.$idx = "kotlin.Unit";
        this.$message = textTemplate;
    }

    @Override
    public final Object invoke() {
        String[] strArr;
        int i = this.switching_field;
        Object obj = this.$message;
        Object obj2 = this.$idx;
        switch (i) {
            // Kinds 0 and 1 both call invokeAction, which branches again on the same field.
            case 0:
                invokeAction();
                return KotlinUnit.INSTANCE;
            case 1:
                invokeAction();
                return KotlinUnit.INSTANCE;
            case 2:
                return Closeables.buildDescriptor((String) obj2, StructureKinds.CLASS, new SerialDescriptor[0], new ResponseCallback(10, (TextTemplate) obj));
            case 3:
                // Kind 3 builds a map from JSON names to element indexes. It uses JsonNames
                // alternatives and, when case-insensitive, the lowercased element names.
                SerialDescriptor serialDescriptor = (SerialDescriptor) obj;
                Json jsonParserContext = (Json) obj2;
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                Map map = linkedHashMap;
                // enum names are matched case-insensitively when the config asks for it
                boolean caseInsensitive = jsonParserContext.getConfiguration().getDecodeEnumsCaseInsensitive() && KotlinIntrinsics.areEqual(serialDescriptor.getKind(), JsonKinds.ENUM);
                JsonHelpers.validate(serialDescriptor, jsonParserContext);
                int elementCount = serialDescriptor.getElementsCount();
                for (int i2 = 0; i2 < elementCount; i2++) {
                    Iterable annotations = serialDescriptor.getElementAnnotations(i2);
                    Object obj3 = null;
                    ArrayList arrayList = new ArrayList();
                    Iterator it = annotations.iterator();
                    while (it.hasNext()) {
                        Object next = it.next();
                        if (next instanceof JsonNames) {
                            arrayList.add(next);
                        }
                    }
                    // Only a single JsonNames annotation is used. With none, or with several, the
                    // element gets no alternative names.
                    if (arrayList.size() == 1) {
                        obj3 = arrayList.get(0);
                    }
                    JsonNames jsonNames = (JsonNames) obj3;
                    if (jsonNames != null && (strArr = jsonNames.names()) != null) {
                        String[] strArr2 = strArr;
                        for (String str : strArr2) {
                            if (caseInsensitive) {
                                // Locale.ROOT keeps lowercasing independent of the device locale,
                                // for example the Turkish dotted i.
                                str = str.toLowerCase(Locale.ROOT);
                                KotlinIntrinsics.checkNotNullExpressionValue("toLowerCase(...)", str);
                            }
                            JsonHelpers.addIndex(map, serialDescriptor, str, i2);
                        }
                    }
                    if (caseInsensitive) {
                        String lowerCase = serialDescriptor.getElementName(i2).toLowerCase(Locale.ROOT);
                        KotlinIntrinsics.checkNotNullExpressionValue("toLowerCase(...)", lowerCase);

                        if (lowerCase != null) {
                            JsonHelpers.addIndex(map, serialDescriptor, lowerCase, i2);
                        }
                    }
                }
                // An empty result is replaced by the shared empty map.
                return map.isEmpty() ? DefaultMaps.EMPTY : map;
            default:
                SerialDescriptor descriptor = (SerialDescriptor) obj;
                int count = descriptor.getElementsCount();
                String[] strArr3 = new String[count];
                if (count > 0) {
                    descriptor.getElementName(0);
                    androidx.lifecycle.y_2.A(obj2);
                    throw null;
                }
                return strArr3;
        }
    }

    public final void invokeAction() {
        int i = this.switching_field;
        Object obj = this.$message;
        Object obj2 = this.$idx;
        switch (i) {
            case 0:
                // Kind 0: $message is the activity and $idx the URL. Calling this before webView
                // is set throws.
                MainActivity mainActivity = (MainActivity) obj;
                WebView webView = mainActivity.webView;
                if (webView != null) {
                    webView.loadUrl((String) obj2);
                    return;
                } else {
                    KotlinIntrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
            default:
                // Other kinds launch the manual shell install in the splash activity's lifecycle
                // scope. Here $idx carries the version response.
                SplashActivity splashActivity = (SplashActivity) obj;
                Coroutines.launch(LifecycleScopes.lifecycleScope(splashActivity), null, null, new ShellManualInstallTask(splashActivity, (ShellVersionCheckResponse) obj2, null), 3);
                return;
        }
    }
}
