package com.vellenex.app.data.model
