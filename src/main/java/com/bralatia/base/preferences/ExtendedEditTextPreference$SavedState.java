package com.bralatia.base.preferences;
