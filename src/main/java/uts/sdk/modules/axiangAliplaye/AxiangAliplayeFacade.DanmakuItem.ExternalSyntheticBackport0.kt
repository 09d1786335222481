package uts.sdk.modules.axiangAliplaye
